/*
 * Declares the server's HTTP endpoints for Retrofit, which builds the implementation. Every method
 * returns void and takes a Callback last, so a call returns at once and the parsed reply or a
 * RetrofitError arrives later through that callback. Login, registration and Facebook sign-in
 * return an AuthResponse whose UserId and ApiToken fields match the UserId and Token headers that
 * the other 22 methods send, apart from forgetPassword, getGenders and
 * reportApplicationDownloaded, which send neither.
 */
package telvoto.fitandfix.model;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

public interface FitAndFixApi {
    /**
     * The token and user id travel in request headers, not in the URL, and are passed through as
     * given.
     */
    @GET("/fitandfix/api/Promotions")
    void getPromotions(@Header("Token") String token,
                       @Header("UserId") String userId,
                       Callback<PromotionsResponse> cb); //async call

    @GET("/fitandfix/api/Services")
    void getServices(@Header("Token") String token,
                     @Header("UserId") String userId,
                     Callback<BrandsResponse> cb); //async call


    /**
     * The productId argument is sent as the query parameter "id": productId "12" gives
     * /fitandfix/api/PromotionDetails?id=12.
     */
    @GET("/fitandfix/api/PromotionDetails")
    void getPromotionDetails(@Query("id") String productId,
                             @Header("Token") String token,
                             @Header("UserId") String userId,
                             Callback<ItemDetailsResponse> cb);


    @GET("/fitandfix/api/ServiceDetails")
    void getServiceDetails(@Query("serviceId") String serviceId,
                             @Header("Token") String token,
                             @Header("UserId") String userId,
                             Callback<ProductResponse> cb);//async call



    /**
     * The modelId argument fills the "tireId" query parameter, not one named modelId; brandId "3"
     * and modelId "7" give /fitandfix/api/TireDetails?brandId=3&tireId=7.
     */
    @GET("/fitandfix/api/TireDetails")
    void getTireDetails(@Query("brandId") String brandId,
                        @Query("tireId") String modelId,
                        @Header("Token") String token,
                        @Header("UserId") String userId,
                        Callback<TireGroupsResponse> cb);//async call

    @GET("/fitandfix/api/NonTireProducts")
    void getNonTireProducts(@Header("Token") String token,
                      @Header("UserId") String userId,
                      Callback<ProductsResponse> cb); //async call


    /**
     * Shares ItemDetailsResponse with PromotionDetails and PatternDetails, so one reader of name,
     * description and image serves all three.
     */
    @GET("/fitandfix/api/SubProductDetails")
    void getSubProductDetails(@Query("id") String productId,
                              @Header("Token") String token,
                              @Header("UserId") String userId,
                              Callback<ItemDetailsResponse> cb);//async call

    /**
     * searchString is sent as the "search" query value, which Retrofit URL-encodes by default, so
     * a space inside it travels encoded.
     */
    @GET("/fitandfix/api/SearchProducts")
    void searchProducts(@Query("search") String searchString,
                      @Header("Token") String token,
                      @Header("UserId") String userId,
                      Callback<CategoriesResponse> cb); //async call

    @GET("/fitandfix/api/TireProducts")
    void getTireModels(@Header("Token") String token,
                            @Header("UserId") String userId,
                            Callback<ModelsResponse> cb); //async call


    /**
     * Two user ids travel here: userId picks the profile in the query, while authUserId goes in
     * the UserId header with the token; they are passed separately even when equal.
     */
    @GET("/fitandfix/api/GetUserProfile")
    void getUserProfile(@Query("userId") String userId,
                        @Header("Token") String token,
                        @Header("UserId") String authUserId,
                        Callback<UserProfileResponse> cb); //async call

    /**
     * Sends no token or user id, so it can run before sign-in; the e-mail is its only input.
     */
    @GET("/fitandfix/api/ForgetPassword")
    void forgetPassword(@Query("email") String email, Callback<StatusResponse> cb); //async call

    /**
     * Needs no headers; in its GenderResponse only the English entries carry ids.
     */
    @GET("/fitandfix/api/Gender")
    void getGenders(Callback<GenderResponse> cb); //async call


    /**
     * The body is the JsonObject exactly as the caller built it; the interface fixes no field
     * names, so they must match the keys the server reads.
     */
    @Headers("header:Content-Type: application/json")
    @POST("/fitandfix/api/UpdateUser")
    void updateUser(@Body com.google.gson.JsonObject userInfo,
                    @Header("Token") String token,
                    @Header("UserId") String userId,
                    Callback<StatusResponse> cb); //async call

    @GET("/fitandfix/api/PatternDetails")
    void getPatternDetails(@Query("id") String patternId,
                 @Header("Token") String token,
                 @Header("UserId") String userId,
                 Callback<ItemDetailsResponse> cb); //async call

    @GET("/fitandfix/api/AboutUs")
    void getAboutUs(@Header("Token") String token,
                           @Header("UserId") String userId,
                           Callback<AboutUsResponse> cb);

    /**
     * Like getUserProfile, takes the user id twice, once as query and once as header, plus the
     * device id as a query value.
     */
    @GET("/fitandfix/api/Logout")
    void logout(@Query("userId") String userId,
                @Query("deviceId") String deviceId,
                @Header("Token") String token,
                @Header("UserId") String authUserId,
                Callback<StatusResponse> cb); //async call



    @Headers("header:Content-Type: application/json")
    @POST("/fitandfix/api/ContinueWithFacebook")
    void continueWithFacebook(@Body com.google.gson.JsonObject userInfo,
                              Callback<AuthResponse> cb); //async call

    @Headers("header:Content-Type: application/json")
    @POST("/fitandfix/api/RegisterUser")
    void registerUser(@Body com.google.gson.JsonObject userInfo,
                      Callback<AuthResponse> cb); //async call

    @GET("/fitandfix/api/Governorate")
    void getGovernorates( @Header("Token") String token,
                          @Header("UserId") String userId,
                          Callback<GovernorateResponse> cb); //async call

    @GET("/fitandfix/api/Branches")
    void getBranches(@Query("governorateId") String governorateId,
                      @Header("Token") String token,
                     @Header("UserId") String userId,
                      Callback<BranchesResponse> cb); //async call

    @GET("/fitandfix/api/GetBranchesService")
    void getBranchesService(@Query("branchId") String branchId,
                     @Header("Token") String token,
                     @Header("UserId") String userId,
                     Callback<BranchServicesResponse> cb); //async call

    @GET("/fitandfix/api/BranchDetails")
    void getBranchDetails(@Query("branchId") String branchId,
                            @Header("Token") String token,
                            @Header("UserId") String userId,
                            Callback<BranchDetailsResponse> cb); //async call

    @GET("/fitandfix/api/ContactUs")
    void getContactUs(@Header("Token") String token,
                          @Header("UserId") String userId,
                          Callback<ContactUsResponse> cb); //async call

    @GET("/fitandfix/api/SearchPatterns")
    void searchPatterns(@Query("search") String searchString,
                        @Header("Token") String token,
                        @Header("UserId") String userId,
                        Callback<TiresResponse> cb); //async call

    @GET("/fitandfix/api/RatingQuestions")
    void getRatingQuestions(@Header("Token") String token,
                      @Header("UserId") String userId,
                      Callback<RatingQuestionsResponse> cb); //async call

    @POST("/fitandfix/api/ApplicationDownloaded")
    void reportApplicationDownloaded(@Body com.google.gson.JsonObject deviceInfo,
                      Callback<StatusResponse> cb); //async call

    @Headers("header:Content-Type: application/json")
    @POST("/fitandfix/api/UserLogin")
    void loginUser(@Body com.google.gson.JsonObject creds,
            Callback<AuthResponse> cb); //async call

    /**
     * Needs the Token and UserId headers, unlike loginUser above it; the feedback JSON is built by
     * the caller.
     */
    @Headers("header:Content-Type: application/json")
    @POST("/fitandfix/api/FeedBack")
    void sendFeedback(@Body com.google.gson.JsonObject userFeedbackInfo,
                      @Header("Token") String token,
                      @Header("UserId") String userId,
                      Callback<StatusResponse> cb);
}
