/*
 * Groups four strings in a mutable holder with no JSON annotations; each field starts null until
 * its setter runs.
 */
package telvoto.fitandfix.model;

public class QuadString {
    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    /**
     * The fields have package access, so classes in this package can read or write them without
     * the setters.
     */
    String first;
    String second;
    String third;
    String fourth;
}
