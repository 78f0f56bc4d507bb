/*
 * Stands in for the catalogue side of the tyre & car-service shop's REST API server, which can't
 * be had here. Builds the app's "English"/"Arabic" replies from seed.json (see its "_about" note).
 * Used only by ApiServer.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class Catalogue {
    private static final String[] LANGS = {"en", "ar"};

    final JsonObject seed;
    private final String imageBase;

    Catalogue(JsonObject seed, String imageBase) {
        checkTexts(seed, "seed");
        this.seed = seed;
        this.imageBase = imageBase;
    }

    // ---- replies, one per catalogue endpoint ------------------------------------------------

    JsonObject promotions() {
        return bilingual(lang -> pickAll(list("promotions"), lang, "Id", "Name", "Description", "Image"));
    }

    JsonObject promotionDetails(String id) {
        JsonObject p = find(list("promotions"), id, "promotion");
        return bilingual(lang -> pick(p, lang, "Name", "Description", "Image"));
    }

    JsonObject services() {
        return bilingual(lang -> pickAll(list("services"), lang, "Id", "Name", "Image"));
    }

    JsonObject serviceDetails(String id) {
        JsonObject s = find(list("services"), id, "service");
        return bilingual(lang -> pick(s, lang, "Name", "Description", "Price", "Specification"));
    }

    JsonObject governorates() {
        return bilingual(lang -> pickAll(list("governorates"), lang, "Id", "Name"));
    }

    /** governorateId "0" means every branch. */
    JsonObject branches(String governorateId) {
        List<JsonObject> hits = new ArrayList<>();
        if (!governorateId.equals("0")) {
            find(list("governorates"), governorateId, "governorate");
        }
        for (JsonObject b : objects(list("branches"))) {
            if (governorateId.equals("0") || governorateId.equals(raw(b, "GovernorateId"))) {
                hits.add(b);
            }
        }
        return bilingual(lang -> pickAll(hits, lang, "Id", "Name"));
    }

    JsonObject branchDetails(String branchId) {
        JsonObject b = branch(branchId);
        return bilingual(lang -> pick(b, lang, "Name", "Address", "Phone", "Mobile", "Hotline",
                "WorkingHoursFrom", "WorkingHoursTo", "Latitude", "Langtitude<Longitude"));
    }

    JsonObject branchServices(String branchId) {
        List<JsonObject> offered = new ArrayList<>();
        for (JsonElement id : branch(branchId).getAsJsonArray("Services")) {
            offered.add(find(list("services"), id.getAsString(), "service"));
        }
        return bilingual(lang -> pickAll(offered, lang, "Id", "Name", "Image"));
    }

    JsonObject contactUs() {
        JsonObject c = seed.getAsJsonObject("contact");
        return bilingual(lang -> {
            JsonObject o = pick(c, lang, "WebSite", "Hotline", "Facebook", "Instagram");
            o.add("Offices", pickAll(c.getAsJsonArray("Offices"), lang,
                    "Name", "Address", "Phone", "Mobile", "Mail", "Fax", "Latitude", "Longitude"));
            return o;
        });
    }

    JsonObject aboutUs() {
        JsonObject o = bilingual(lang -> pick(seed.getAsJsonObject("aboutUs"), lang, "About"));
        o.addProperty("Success", "1");
        return o;
    }

    JsonObject genders() {
        return bilingual(lang -> pickAll(list("genders"), lang, "Id", "Name"));
    }

    JsonObject ratingQuestions() {
        return bilingual(lang -> pickAll(list("ratingQuestions"), lang, "Id", "Name"));
    }

    /** TireProducts: every tyre model with its tires. */
    JsonObject tireModels() {
        return withChildren("tireModels", "Tires");
    }

    /** Every item of the seed list with its own child list, both as Id, Name, Description, Image. */
    private JsonObject withChildren(String listName, String childKey) {
        return bilingual(lang -> {
            JsonArray out = new JsonArray();
            for (JsonObject item : objects(list(listName))) {
                JsonObject o = pick(item, lang, "Id", "Name", "Description", "Image");
                o.add(childKey, pickAll(item.getAsJsonArray(childKey), lang, "Id", "Name", "Description", "Image"));
                out.add(o);
            }
            return out;
        });
    }

    /** TireDetails: the kinds of a model ("brandId"), of one of its tires, or all of them for tireId "0". */
    JsonObject tireKinds(String modelId, String tireId) {
        JsonObject model = find(list("tireModels"), modelId, "tyre model");
        if (!tireId.equals("0")) {
            find(model.getAsJsonArray("Tires"), tireId, "tire of this model");
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject k : objects(list("tireKinds"))) {
            if (modelId.equals(raw(k, "ModelId")) && (tireId.equals("0") || tireId.equals(raw(k, "TireId")))) {
                hits.add(k);
            }
        }
        return bilingual(lang -> {
            JsonObject o = new JsonObject();
            o.add("Tires", pickAll(hits, lang, "Id", "Name", "Description", "Image"));
            return o;
        });
    }

    JsonObject patternDetails(String id) {
        JsonObject k = find(list("tireKinds"), id, "pattern");
        return bilingual(lang -> pick(k, lang, "Name", "Description", "Image"));
    }

    /**
     * SearchPatterns: kinds whose names (own, model's and tire's) contain every word of the text,
     * grouped by model and tire in catalogue order.
     */
    JsonObject searchPatterns(String text) {
        List<Object[]> groups = new ArrayList<>(); // {model, tire or null, List<JsonObject> kinds}
        for (JsonObject m : objects(list("tireModels"))) {
            List<JsonObject> tires = objects(m.getAsJsonArray("Tires"));
            tires.add(null); // kinds of the model as a whole
            for (JsonObject t : tires) {
                String tireId = t == null ? "" : raw(t, "Id");
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject k : objects(list("tireKinds"))) {
                    if (raw(k, "ModelId").equals(raw(m, "Id")) && raw(k, "TireId").equals(tireId)
                            && matches(text, k, m, t)) {
                        hits.add(k);
                    }
                }
                if (!hits.isEmpty()) {
                    groups.add(new Object[]{m, t, hits});
                }
            }
        }
        return bilingual(lang -> {
            JsonArray out = new JsonArray();
            for (Object[] g : groups) {
                @SuppressWarnings("unchecked") List<JsonObject> hits = (List<JsonObject>) g[2];
                JsonObject o = new JsonObject();
                o.addProperty("BrandName", text((JsonObject) g[0], "Name", lang));
                o.addProperty("TireName", g[1] == null ? "" : text((JsonObject) g[1], "Name", lang));
                o.add("Patterns", pickAll(hits, lang, "Id", "Name", "Image"));
                out.add(o);
            }
            return out;
        });
    }

    JsonObject nonTireProducts() {
        return withChildren("nonTireProducts", "SubProducts");
    }

    /** SubProductDetails: a sub-product, or a product (product and sub-product ids are distinct). */
    JsonObject subProductDetails(String id) {
        JsonObject hit = null;
        for (JsonObject p : objects(list("nonTireProducts"))) {
            if (id.equals(raw(p, "Id"))) {
                hit = p;
            }
            for (JsonObject s : objects(p.getAsJsonArray("SubProducts"))) {
                if (id.equals(raw(s, "Id"))) {
                    hit = s;
                }
            }
        }
        if (hit == null) {
            throw new ApiServer.HttpError(404, "No product with id " + id);
        }
        JsonObject item = hit;
        return bilingual(lang -> pick(item, lang, "Name", "Description", "Image"));
    }

    /**
     * SearchProducts: items that have a details page (sub-products, and products without any)
     * whose names (own and product's) contain every word of the text.
     */
    JsonObject searchProducts(String text) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : objects(list("nonTireProducts"))) {
            List<JsonObject> subs = objects(p.getAsJsonArray("SubProducts"));
            if (subs.isEmpty() && matches(text, p)) {
                hits.add(p);
            }
            for (JsonObject s : subs) {
                if (matches(text, s, p)) {
                    hits.add(s);
                }
            }
        }
        return bilingual(lang -> pickAll(hits, lang, "Id", "Name", "Image"));
    }

    // ---- lookups for ApiServer's checks ------------------------------------------------------

    boolean hasGender(String id) {
        return findOrNull(list("genders"), id) != null;
    }

    boolean hasBranch(String id) {
        return findOrNull(list("branches"), id) != null;
    }

    boolean branchOffers(String branchId, String serviceId) {
        for (JsonElement id : branch(branchId).getAsJsonArray("Services")) {
            if (id.getAsString().equals(serviceId)) {
                return true;
            }
        }
        return false;
    }

    Set<String> questionIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject q : objects(list("ratingQuestions"))) {
            ids.add(raw(q, "Id"));
        }
        return ids;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private JsonObject branch(String id) {
        return find(list("branches"), id, "branch");
    }

    private JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject findOrNull(JsonArray array, String id) {
        for (JsonObject o : objects(array)) {
            if (raw(o, "Id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String id, String what) {
        JsonObject o = findOrNull(array, id);
        if (o == null) {
            throw new ApiServer.HttpError(404, "No " + what + " with id " + id);
        }
        return o;
    }

    /** A language-independent value, "" when missing. */
    private static String raw(JsonObject item, String key) {
        JsonElement e = item.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A text in one language: either a plain string or {"en": ..., "ar": ...}; never null. */
    private static String text(JsonObject item, String key, String lang) {
        JsonElement e = item.get(key);
        if (e != null && e.isJsonObject()) {
            e = e.getAsJsonObject().get(lang);
        }
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * True when every word of the text occurs in the names of the items (an item and its
     * model, tire or product), all in one language. A blank text matches nothing.
     */
    private static boolean matches(String text, JsonObject... items) {
        String[] words = text == null ? new String[0] : text.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return false;
        }
        for (String lang : LANGS) {
            StringBuilder names = new StringBuilder();
            for (JsonObject item : items) {
                if (item != null) {
                    names.append(text(item, "Name", lang).toLowerCase(Locale.ROOT)).append(' ');
                }
            }
            boolean all = true;
            for (String word : words) {
                all &= names.indexOf(word) >= 0;
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the given keys of one item in one language, as strings. A key may read
     * "Out<Source" to answer a seed value under another name. Image names become URLs.
     */
    private JsonObject pick(JsonObject item, String lang, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            String[] outAndSource = key.split("<");
            String out = outAndSource[0];
            String value = text(item, outAndSource[outAndSource.length - 1], lang);
            if (out.equals("Image") && !value.isEmpty()) {
                value = imageBase + value;
            }
            o.addProperty(out, value);
        }
        return o;
    }

    private JsonArray pickAll(Iterable<? extends JsonElement> items, String lang, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            out.add(pick(item.getAsJsonObject(), lang, keys));
        }
        return out;
    }

    private static JsonObject bilingual(Function<String, JsonElement> build) {
        JsonObject o = new JsonObject();
        o.add("English", build.apply("en"));
        o.add("Arabic", build.apply("ar"));
        return o;
    }

    /** Every {"en": ...} text in the seed must also have "ar", and the other way round. */
    private static void checkTexts(JsonElement e, String where) {
        if (e.isJsonArray()) {
            int i = 0;
            for (JsonElement item : e.getAsJsonArray()) {
                checkTexts(item, where + "[" + i++ + "]");
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("en") != o.has("ar")) {
                throw new IllegalStateException("seed.json: " + where + " needs both \"en\" and \"ar\"");
            }
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                checkTexts(entry.getValue(), where + "." + entry.getKey());
            }
        }
    }
}
