package com.obrono.gcloudbackup.data.remote

import com.obrono.gcloudbackup.data.remote.dto.AbortDirectUploadRequest
import com.obrono.gcloudbackup.data.remote.dto.AbortDirectUploadResponse
import com.obrono.gcloudbackup.data.remote.dto.AddDataSelectionRequest
import com.obrono.gcloudbackup.data.remote.dto.AddDataSelectionResponse
import com.obrono.gcloudbackup.data.remote.dto.AddRewardsSpaceResponse
import com.obrono.gcloudbackup.data.remote.dto.CreateDeviceRequestBody
import com.obrono.gcloudbackup.data.remote.dto.CreateDeviceResponse
import com.obrono.gcloudbackup.data.remote.dto.CreateShareLinkRequest
import com.obrono.gcloudbackup.data.remote.dto.CreateShareLinkResponse
import com.obrono.gcloudbackup.data.remote.dto.DeactivateShareLinkRequest
import com.obrono.gcloudbackup.data.remote.dto.DeleteAccountRequest
import com.obrono.gcloudbackup.data.remote.dto.DeleteFileRequestBody
import com.obrono.gcloudbackup.data.remote.dto.DeleteFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.DownloadFilesRequest
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.remote.dto.GetDataSelectionResponse
import com.obrono.gcloudbackup.data.remote.dto.GetFamilyPlanByReferralResponse
import com.obrono.gcloudbackup.data.remote.dto.GetFilesChangesResponse
import com.obrono.gcloudbackup.data.remote.dto.GetSharedFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.GetUserFlagsRequestBody
import com.obrono.gcloudbackup.data.remote.dto.GetUserFlagsResponse
import com.obrono.gcloudbackup.data.remote.dto.GetUserShareLinksResponse
import com.obrono.gcloudbackup.data.remote.dto.GetUserSharedItemsResponse
import com.obrono.gcloudbackup.data.remote.dto.InitiateDirectUploadRequest
import com.obrono.gcloudbackup.data.remote.dto.InitiateDirectUploadResponse
import com.obrono.gcloudbackup.data.remote.dto.JoinFamilyPlanRequest
import com.obrono.gcloudbackup.data.remote.dto.JoinFamilyPlanResponse
import com.obrono.gcloudbackup.data.remote.dto.LoginReponse
import com.obrono.gcloudbackup.data.remote.dto.NotificationCountResponse
import com.obrono.gcloudbackup.data.remote.dto.NotificationListResponse
import com.obrono.gcloudbackup.data.remote.dto.PurchaseRequest
import com.obrono.gcloudbackup.data.remote.dto.PurchaseResponse
import com.obrono.gcloudbackup.data.remote.dto.RefreshPresignedUrlsRequest
import com.obrono.gcloudbackup.data.remote.dto.RefreshPresignedUrlsResponse
import com.obrono.gcloudbackup.data.remote.dto.RemoveForceResyncRequest
import com.obrono.gcloudbackup.data.remote.dto.RemoveForceResyncResponse
import com.obrono.gcloudbackup.data.remote.dto.RemoveMemberRequest
import com.obrono.gcloudbackup.data.remote.dto.RemoveMemberResponse
import com.obrono.gcloudbackup.data.remote.dto.RewardsRequestModel
import com.obrono.gcloudbackup.data.remote.dto.SetFavoriteBatchRequestBody
import com.obrono.gcloudbackup.data.remote.dto.SetFavoriteBatchResponse
import com.obrono.gcloudbackup.data.remote.dto.StoreProductsRequest
import com.obrono.gcloudbackup.data.remote.dto.StoreProductsResponse
import com.obrono.gcloudbackup.data.remote.dto.ToggleFavoritRequestBody
import com.obrono.gcloudbackup.data.remote.dto.UpdateBackupDeviceRequestBody
import com.obrono.gcloudbackup.data.remote.dto.UpdateDataVersionRequest
import com.obrono.gcloudbackup.data.remote.dto.UpdateDataVersionResponse
import com.obrono.gcloudbackup.data.remote.dto.UpdateDeviceInfoRequestBody
import com.obrono.gcloudbackup.data.remote.dto.UpdateLastUploadDateRequest
import com.obrono.gcloudbackup.data.remote.dto.UpdateLastUploadDateResponse
import com.obrono.gcloudbackup.data.remote.dto.UpdateNotificationFlagRequest
import com.obrono.gcloudbackup.data.remote.dto.UploadFileResponse
import com.obrono.gcloudbackup.data.remote.dto.UserColdJobsResponse
import com.obrono.gcloudbackup.data.remote.dto.UserFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.UserJobFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.AIChatRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.AIChatResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.AIContextResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.AISearchRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.AISearchResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.AIWelcomeResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.ActiveModelsResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.ClearChatHistoryResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.CombineFacesRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.DeleteFacesRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.DeleteFacesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.DeleteGroupRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.DeleteGroupResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.DissolveGroupRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.DissolveGroupResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.FacesUploadResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.GroupFacesRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.GroupFacesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.LabelsAndTextRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.LabelsAndTextResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.ListFacesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.ListFileFacesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.ListGroupedFacesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.ListMatchingFacesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.ReprocessingStatusResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.SuggestedFacesResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFaceRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFaceResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFacesBatchRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.UngroupFacesBatchResponse
import com.obrono.gcloudbackup.data.remote.dto.ai.UpdateFaceInfoRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.UpdateFaceInfoResponse
import com.obrono.gcloudbackup.data.remote.dto.album.AddItemsToAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.AddItemsToAlbumResponse
import com.obrono.gcloudbackup.data.remote.dto.album.AlbumDto
import com.obrono.gcloudbackup.data.remote.dto.album.CreateAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.DeleteAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.DeleteAlbumResponse
import com.obrono.gcloudbackup.data.remote.dto.album.GetAlbumChangesResponse
import com.obrono.gcloudbackup.data.remote.dto.album.GetAlbumItemsResponse
import com.obrono.gcloudbackup.data.remote.dto.album.GetUserAlbumsResponse
import com.obrono.gcloudbackup.data.remote.dto.album.RemoveItemsFromAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.RemoveItemsFromAlbumResponse
import com.obrono.gcloudbackup.data.remote.dto.album.ShareAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.album.ShareAlbumResponse
import com.obrono.gcloudbackup.data.remote.dto.album.UpdateAlbumRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.CheckReferralCodeRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.ForgetPasswordRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.RegistrationRequestModel
import com.obrono.gcloudbackup.data.remote.dto.auth.RegistrationResponseModel
import com.obrono.gcloudbackup.data.remote.dto.auth.ResetPasswordRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.SocialAuthRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.SocialAuthResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.ValidateVerificationCodeRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.VerificationCodeRequest
import com.obrono.gcloudbackup.data.remote.dto.loginRequestBody
import com.obrono.genie9_backup_mobile.domain.model.RefreshTokenRequest
import com.obrono.genie9_backup_mobile.domain.model.RefreshTokenResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Apis {
    /**
     * Bare return type, so a rejected login with any non-2xx status surfaces as HttpException
     * rather than as a LoginReponse value.
     */
    @POST("v1/authentication/Authenticate")
    suspend fun login(
        @Body loginRequest: loginRequestBody
    ): LoginReponse

    /**
     * Registration result. As with login, HTTP failures throw rather than return a body.
     */
    @POST("v1/users/CreateUser")
    suspend fun register(
        @Body registrationRequestModel: RegistrationRequestModel
    ): RegistrationResponseModel

    /**
     * Asks the server to issue a code, and the outcome comes back in DefaultResponse. A non-2xx
     * status throws.
     */
    @POST("v1/Verification/GenerateVerificationCode")
    suspend fun generateVerificationCode(@Body verificationCodeRequest: VerificationCodeRequest) : DefaultResponse

    /**
     * Checks a code issued through generateVerificationCode. A non-2xx status throws instead of
     * returning a DefaultResponse.
     */
    @POST("v1/Verification/ValidateVerificationCode")
    suspend fun validateVerificationCode(@Body validateVerificationCodeRequest: ValidateVerificationCodeRequest) : DefaultResponse

    /**
     * Retrofit sends this path exactly as written, so it has to match the server route letter for
     * letter.
     */
    @POST("v1/users/ResetPasssword")
    suspend fun resetPassword(@Body resetPasswordRequest: ResetPasswordRequest) : DefaultResponse

    /**
     * Bare return type, so a non-2xx status throws HttpException.
     */
    @POST("v1/users/ForgetPassword")
    suspend fun forgetPassword(@Body forgetPasswordRequest: ForgetPasswordRequest): DefaultResponse

    /**
     * Notifications
     */
    @GET("v1/notification/GetNotifications")
    suspend fun getNotifications(
        @Query("marker") marker: String? = null,
        @Query("pageSize") pageSize: Int
    ): NotificationListResponse

    /**
     * Takes no arguments. A non-2xx status throws instead of returning a count.
     */
    @GET("v1/notification/GetNotificationsCount")
    suspend fun getNotificationsCount(): NotificationCountResponse

    /**
     * Bare return type, so a non-2xx status throws HttpException rather than returning a
     * DefaultResponse.
     */
    @POST("v1/notification/UpdateNotificationsFlag")
    suspend fun updateNotificationFlag(@Body request: UpdateNotificationFlagRequest): DefaultResponse

    /**
     * The result arrives as DefaultResponse. A code that the server refuses with a non-2xx status
     * throws HttpException rather than returning.
     */
    @POST("v1/users/CheckReferralCodeSource")
    suspend fun checkReferralCode(
        @Body request: CheckReferralCodeRequest
    ): DefaultResponse

    /**
     * Posts to CreateUserRewards. The result type is AddRewardsSpaceResponse, not DefaultResponse.
     */
    @POST("v1/users/CreateUserRewards")
    suspend fun addRewardsSpace(
        @Body request: RewardsRequestModel
    ): AddRewardsSpaceResponse

    /**
     * This path uses a lowercase snake-case route, unlike the surrounding endpoints. Retrofit
     * sends it verbatim under the base URL.
     */
    @POST("v1/gcloud_social_auth_view")
    suspend fun socialAuth(
        @Body request : SocialAuthRequest
    ) : SocialAuthResponse

    //Store
    @POST("v1/Billings/ListStoreProducts")
    suspend fun getStoreProducts(@Body request: StoreProductsRequest): StoreProductsResponse

    //region Authentication

    @POST("v1/authentication/RefreshAccessToken")
    suspend fun refreshToken(@Body refreshTokenRequest: RefreshTokenRequest): RefreshTokenResponse

    //endregion

    //region Users

    /**
     * Get full user information
     * Endpoint: v1/users/GetFullUserInfo
     *
     * @param infoType Type of information requested (default 0)
     * @param deviceId Optional device ID for device-specific info
     */
    @GET("v1/users/GetFullUserInfo")
    suspend fun getUserInfo(
        @Query("info_type") infoType: Int = 0,
        @Query("device_id") deviceId: String? = null
    ): Response<FullUserInfoResponse>
    /**
     * Wrapped in Response, so a non-2xx status does not throw. Check isSuccessful first, expect
     * body() to be null on failure, and read the server's reply from errorBody().
     */
    @POST("v1/users/GetUserFlags")
    suspend fun getUserFlags(@Body requestBody: GetUserFlagsRequestBody): Response<GetUserFlagsResponse>

    //endregion

    //region Devices

    /**
     * Update device last upload date
     * Endpoint: POST v1/devices/UpdateLastUploadDate
     */
    @POST("v1/devices/UpdateLastUploadDate")
    suspend fun updateLastUploadDate(@Body request: UpdateLastUploadDateRequest): UpdateLastUploadDateResponse

    /**
     * Update data version for sync operations
     * Endpoint: POST v1/devices/UpdateDataVersion
     *
     * @return Server response with updated version
     */
    @POST("v1/devices/UpdateDataVersion")
    suspend fun updateDataVersion(@Body request: UpdateDataVersionRequest): UpdateDataVersionResponse

    /**
     * Get data selection settings from backend
     * Endpoint: GET v1/DataSelection/Get
     *
     * @param deviceID Device ID for selection settings
     * @return Response with the stored data selection
     */
    @GET("v1/DataSelection/Get")
    suspend fun getDataSelection(
        @Query("DeviceID") deviceID: String
    ): Response<GetDataSelectionResponse>

    /**
     * Add/update data selection settings on backend
     * Endpoint: POST v1/DataSelection/Add
     *
     * @param request Data selection to save
     * @return Response with the saved data selection
     */
    @POST("v1/DataSelection/Add")
    suspend fun addDataSelection(@Body request: AddDataSelectionRequest): Response<AddDataSelectionResponse>

    /**
     * Sign out a backup device
     * Endpoint: POST v1/devices/SignOut
     */
    @POST("v1/devices/SignOut")
    suspend fun signOutDevice(@Body requestBody: UpdateBackupDeviceRequestBody): DefaultResponse

    //endregion

    //region Files

    @POST("v1/files/set_favorite_batch")
    suspend fun setFavoriteBatch(@Body request: SetFavoriteBatchRequestBody): SetFavoriteBatchResponse

    /** @deprecated Use setFavoriteBatch for all favorite operations */
    @Deprecated("Use setFavoriteBatch for all favorite operations")
    @POST("v1/files/ToggleFileFavorite")
    suspend fun toggleFileFavorite(@Body request: ToggleFavoritRequestBody): DefaultResponse

    /**
     * Bare return type, so a failed create throws HttpException and no CreateDeviceResponse is
     * returned.
     */
    @POST("v1/devices/CreateDevice")
    suspend fun createDevice(@Body deviceInfo: CreateDeviceRequestBody): CreateDeviceResponse

    @POST("v1/devices/UpdateDeviceInfo")
    suspend fun updateDeviceInfo(@Body requestBody: UpdateDeviceInfoRequestBody): ResponseBody

    /**
     * Response wrapper, so a failed call does not throw. The caller must check isSuccessful before
     * trusting body().
     */
    @POST("v1/devices/RemoveForceResync")
    suspend fun removeForceResync(@Body requestBody: RemoveForceResyncRequest): Response<RemoveForceResyncResponse>

    /**
     * Get the user's files, paged and sorted
     * Endpoint: GET v1/files/GetUserFiles
     */
    @GET("v1/files/GetUserFiles")
    suspend fun getUserFiles(
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int,
        @Query("version") version: Int = 2,
        @Query("sorting_field") sortingField: Int,
        @Query("sorting_option") sortingOption: Int
    ): UserFilesResponse

    /**
     * Get files changes for incremental sync
     *
     * @param nextMarker Pagination marker from previous response
     * @param limit Maximum items per page (default 1000)
     * @param version API version (default 2)
     * @param alwaysReturnNextMarker Always include next marker in response
     * @return GetFilesChangesResponse with files list and pagination data
     */
    @GET("v1/files/GetFilesChanges")
    suspend fun getFilesChanges(
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int = 1000,
        @Query("version") version: Int = 2,
        @Query("alwaysReturnNextMarker") alwaysReturnNextMarker: Boolean? = null
    ): GetFilesChangesResponse

    /**
     * Update backup device information
     *
     * @return Raw response body
     */
    @POST("v1/devices/UpdateBackupDevice")
    suspend fun updateBackupDevice(@Body requestBody: UpdateBackupDeviceRequestBody): ResponseBody

    /**
     * Initiate a cold storage job
     *
     * @param jobId The ID of the job to initiate
     * @return DefaultResponse indicating success or failure
     */
    @POST("v1/files/InitiateColdJob")
    suspend fun initiateColdJob(@Body jobId: Int): DefaultResponse

    /**
     * Get the user's cold storage jobs
     * Endpoint: GET v1/files/GetUserColdJobs
     */
    @GET("v1/files/GetUserColdJobs")
    suspend fun getUserColdJobs(
        @Query("NextMarker") nextMarker: Int = 1,
        @Query("Limit") limit: Int = 1
    ): Response<UserColdJobsResponse>

    /**
     * Get the family plan
     * Endpoint: GET v1/family/plan
     */
    @GET("v1/family/plan")
    suspend fun getFamilyPlan(): Response<FamilyPlanResponse>

    /**
     * Get family plan details by referral code
     * Endpoint: GET v1/family/plan/{referral_code}
     */
    @GET("v1/family/plan/{referral_code}")
    suspend fun getFamilyPlanByReferralCode(
        @Path("referral_code") referralCode: String
    ): Response<GetFamilyPlanByReferralResponse>

    /**
     * Join a family plan using a referral code
     * Endpoint: POST v1/family/join
     */
    @POST("v1/family/join")
    suspend fun joinFamilyPlan(@Body request: JoinFamilyPlanRequest): Response<JoinFamilyPlanResponse>

    /**
     * Remove a member from the family plan
     * Endpoint: POST v1/family/remove
     */
    @POST("v1/family/remove")
    suspend fun removeMember(@Body request: RemoveMemberRequest): Response<RemoveMemberResponse>

    /**
     * Delete user account
     * Endpoint: DELETE v1/users/DeleteAccount
     */
    @HTTP(method = "DELETE", path = "v1/users/DeleteAccount", hasBody = true)
    suspend fun deleteAccount(@Body request: DeleteAccountRequest): DefaultResponse

    /**
     * Get files for a specific job
     *
     * @param jobId The ID of the job
     * @param nextMarker Pagination marker
     * @param limit Maximum items per page (default 50)
     * @return Response with files list for the job
     */
    @GET("v1/files/GetUserJobFiles")
    suspend fun getUserJobFiles(
        @Query("JobID") jobId: String,
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int = 50
    ): Response<UserJobFilesResponse>

    /**
     * Abort a direct upload session.
     *
     * Endpoint: POST v1/files/direct/AbortDirectUpload
     */
    @POST("v1/files/direct/AbortDirectUpload")
    suspend fun abortDirectUpload(@Body request: AbortDirectUploadRequest): Response<AbortDirectUploadResponse>

    /**
     * Download a file from a URL
     * Returns the response body as a stream
     *
     * @param url The URL to download from
     * @return ResponseBody containing the streamed file
     */
    @GET
    @Streaming
    suspend fun downloadFile(@Url url: String): Response<ResponseBody>

    //endregion

    //region Albums

    /**
     * Get albums for the current user
     * Endpoint: GET v1/albums/GetUserAlbums
     */
    @GET("v1/albums/GetUserAlbums")
    suspend fun getUserAlbums(
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int = 20,
        @Query("sort_by") sortBy: Int? = null,
        @Query("order") order: String? = null
    ): GetUserAlbumsResponse

    /**
     * Get detailed information about a specific album
     * Endpoint: GET v1/albums/GetAlbumDetails
     */
    @GET("v1/albums/GetAlbumDetails")
    suspend fun getAlbumDetails(
        @Query("album_id") albumId: Long? = null,
        @Query("token") token: String? = null,
        @Query("is_base64") isBase64: Boolean = true,
        @Query("version") version: Int = 1,
        @Query("type") type: String = "album"
    ): AlbumDto

    /**
     * Create a new album.
     * Endpoint: POST v1/albums/CreateAlbum
     */
    @POST("v1/albums/CreateAlbum")
    suspend fun createAlbum(@Body request: CreateAlbumRequest): AlbumDto

    /**
     * Update an existing album.
     * Endpoint: PUT v1/albums/UpdateAlbum
     */
    @PUT("v1/albums/UpdateAlbum")
    suspend fun updateAlbum(@Body request: UpdateAlbumRequest): AlbumDto

    /**
     * Delete one or multiple albums.
     * Endpoint: DELETE v1/albums/DeleteAlbum
     */
    @HTTP(method = "DELETE", path = "v1/albums/DeleteAlbum", hasBody = true)
    suspend fun deleteAlbum(@Body request: DeleteAlbumRequest): DeleteAlbumResponse

    /**
     * Share an album.
     * Endpoint: POST v1/albums/ShareAlbum
     */
    @POST("v1/albums/ShareAlbum")
    suspend fun shareAlbum(@Body request: ShareAlbumRequest): ShareAlbumResponse

    /**
     * Add items to an album.
     * Endpoint: POST v1/albums/AddItemsToAlbum
     */
    @POST("v1/albums/AddItemsToAlbum")
    suspend fun addItemsToAlbum(@Body request: AddItemsToAlbumRequest): AddItemsToAlbumResponse

    /**
     * Remove items from an album.
     * Endpoint: POST v1/albums/RemoveItemsFromAlbum
     */
    @POST("v1/albums/RemoveItemsFromAlbum")
    suspend fun removeItemsFromAlbum(@Body request: RemoveItemsFromAlbumRequest): RemoveItemsFromAlbumResponse

    /**
     * Get album items.
     * Endpoint: GET v1/albums/GetAlbumItems
     */
    @GET("v1/albums/GetAlbumItems")
    suspend fun getAlbumItems(
        @Query("album_id") albumId: Long? = null,
        @Query("token") token: String? = null,
        @Query("version") version: Int = 1,
        @Query("type") type: String = "album",
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int = 50
    ): GetAlbumItemsResponse

    /**
     * Get album changes for incremental sync
     * Endpoint: GET v1/albums/GetAlbumChanges
     *
     * @param nextMarker Pagination marker from previous response
     * @param limit Maximum items per page (default 100)
     * @param albumId Optional album ID to filter changes
     * @param version Optional version for versioned sync
     * @return GetAlbumChangesResponse with changes list and pagination data
     */
    @GET("v1/albums/GetAlbumChanges")
    suspend fun getAlbumChanges(
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int = 100,
        @Query("album_id") albumId: Long? = null,
        @Query("version") version: Int? = null
    ): GetAlbumChangesResponse

    //endregion

    //region AI Faces

    /**
     * Get all faces for the current user
     *
     * @param limit Maximum items per page (default 40)
     * @param nextMarker Pagination marker
     * @param search Text search filter
     * @param showHiddenFaces Hidden faces filter
     * @return ListFacesResponse with faces and pagination
     */
    @GET("v1/ai/faces/list_faces")
    suspend fun listFaces(
        @Query("Limit") limit: Int = 40,
        @Query("NextMarker") nextMarker: String? = null,
        @Query("search") search: String? = null,
        @Query("show_hidden_faces") showHiddenFaces: Boolean? = null
    ): Response<ListFacesResponse>

    /**
     * Get face details for a specific file
     *
     * @param fileId File identifier
     * @param deviceId Device identifier
     * @return File-specific face information
     */
    @GET("v1/ai/faces/list_file_faces")
    suspend fun listFileFaces(
        @Query("file_id") fileId: Long,
        @Query("device_id") deviceId: Int
    ): Response<ListFileFacesResponse>

    /**
     * Get faces within the same group as the specified face
     *
     * @param faceId Face identifier
     * @param limit Maximum items per page (default 50)
     * @param nextMarker Optional pagination marker
     * @return ListGroupedFacesResponse with grouped faces
     */
    @GET("v1/ai/faces/list_grouped_faces")
    suspend fun listGroupedFaces(
        @Query("face_id") faceId: Long,
        @Query("Limit") limit: Int = 50,
        @Query("NextMarker") nextMarker: String? = null
    ): Response<ListGroupedFacesResponse>

    /**
     * Get faces that match the specified face
     *
     * @param faceId Face identifier
     * @param limit Maximum items per page (default 20)
     * @param nextMarker Optional pagination marker
     * @return ListMatchingFacesResponse with matching faces
     */
    @GET("v1/ai/faces/list_matching_faces")
    suspend fun listMatchingFaces(
        @Query("face_id") faceId: Long,
        @Query("Limit") limit: Int = 20,
        @Query("NextMarker") nextMarker: String? = null
    ): Response<ListMatchingFacesResponse>

    /**
     * Get suggested faces for the specified face
     *
     * @param faceId Face identifier
     * @param nextMarker Optional pagination marker
     * @param limit Maximum items per page (default 10)
     * @return SuggestedFacesResponse with suggested faces
     */
    @GET("v1/ai/faces/suggested_faces")
    suspend fun getSuggestedFaces(
        @Query("face_id") faceId: Long,
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int = 10
    ): Response<SuggestedFacesResponse>

    /**
     * Upload multiple face images for AI processing
     *
     * @param parts Form data parts containing face metadata
     * @param images Face image files
     * @return FacesUploadResponse with upload status
     */
    @Multipart
    @POST("v1/ai/faces/upload_faces")
    suspend fun uploadFaces(
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part images: List<MultipartBody.Part>
    ): Response<FacesUploadResponse>

  /**
     * Update face info
     *
     * @param request UpdateFaceInfoRequest with the fields to update
     * @return UpdateFaceInfoResponse with updated face info
     */
    @POST("v1/ai/faces/update_face_info")
    suspend fun updateFaceInfo(@Body request: UpdateFaceInfoRequest): Response<UpdateFaceInfoResponse>

    /**
     * Group faces together for manual assignment
     *
     * @param request GroupFacesRequest with the faces to group
     * @return GroupFacesResponse with grouping confirmation
     */
    @POST("v1/ai/faces/group_faces")
    suspend fun groupFaces(@Body request: GroupFacesRequest): Response<GroupFacesResponse>

    /**
     * Remove a face from its current group
     *
     * @param request UngroupFaceRequest with the face to ungroup
     * @return UngroupFaceResponse with ungrouping result
     */
    @POST("v1/ai/faces/ungroup_faces")
    suspend fun ungroupFace(@Body request: UngroupFaceRequest): Response<UngroupFaceResponse>

    /**
     * Ungroup faces in a batch.
     *
     * @param request UngroupFacesBatchRequest with the batch to process
     * @return UngroupFacesBatchResponse with batch processing result
     */
    @POST("v1/ai/faces/ungroup_faces")
    suspend fun ungroupFacesBatch(@Body request: UngroupFacesBatchRequest): Response<UngroupFacesBatchResponse>

    /**
     * Combine multiple faces by merging their groups
     *
     * @param request CombineFacesRequest with the faces to combine
     * @return GroupFacesResponse with combination confirmation
     */
    @POST("v1/ai/faces/group_faces")
    suspend fun combineFaces(@Body request: CombineFacesRequest): Response<GroupFacesResponse>

    /**
     * Delete multiple faces
     *
     * @param request DeleteFacesRequest with the faces to delete
     * @return DeleteFacesResponse with deletion status
     */
    @POST("v1/ai/faces/delete_faces")
    suspend fun deleteFaces(@Body request: DeleteFacesRequest): Response<DeleteFacesResponse>

    /**
     * Dissolve a face group.
     *
     * @param request DissolveGroupRequest with the group to dissolve
     * @return DissolveGroupResponse with dissolution status
     */
    @POST("v1/ai/faces/dissolve_group")
    suspend fun dissolveGroup(@Body request: DissolveGroupRequest): Response<DissolveGroupResponse>

    /**
     * Delete a face group.
     *
     * @param request DeleteGroupRequest with the group to delete
     * @return DeleteGroupResponse with deletion status
     */
    @POST("v1/ai/faces/delete_group")
    suspend fun deleteGroup(@Body request: DeleteGroupRequest): Response<DeleteGroupResponse>

    /**
     * Get reprocessing status for the current user
     *
     * @return ReprocessingStatusResponse with reprocessing details
     */
    @GET("v1/ai/reprocessing/status")
    suspend fun getReprocessingStatus(): Response<ReprocessingStatusResponse>

    /**
     * Upload labels and text for files.
     *
     * @param request LabelsAndTextRequest with file entries
     * @return LabelsAndTextResponse with processing status
     */
    @POST("v1/ai/labels/upload_labels_and_text")
    suspend fun uploadLabelsAndText(@Body request: LabelsAndTextRequest): Response<LabelsAndTextResponse>

    //endregion

    //region AI Assistant

    /**
     * Search the user's photo library through the AI assistant.
     * Endpoint: POST /v1/ai/assistant/search
     */
    @POST("v1/ai/assistant/search")
    suspend fun searchAIPhotos(
        @Body request: AISearchRequest
    ): Response<AISearchResponse>

    /**
     * Send a chat message to the AI assistant.
     * Endpoint: POST /v1/ai/assistant/chat
     */
    @POST("v1/ai/assistant/chat")
    suspend fun sendAIChat(
        @Body request: AIChatRequest
    ): Response<AIChatResponse>

    /**
     * Clear AI chat conversation history.
     * Endpoint: POST /v1/ai/assistant/clear
     */
    @POST("v1/ai/assistant/clear")
    suspend fun clearAIChatHistory(): Response<ClearChatHistoryResponse>

    /**
     * Response wrapper, so a non-2xx status does not throw. Check isSuccessful before using
     * body().
     */
    @GET("v1/ai/assistant/context")
    suspend fun getAIContext(): Response<AIContextResponse>

    /**
     * A null language drops the query parameter, so the request carries no language at all. The
     * Response wrapper means failures come back as values rather than exceptions.
     */
    @GET("v1/ai/assistant/welcome")
    suspend fun getAIWelcome(@Query("language") language: String? = null): Response<AIWelcomeResponse>

    /**
     * This path sits under v1/ai rather than v1/ai/assistant like its neighbours. The Response
     * wrapper means a non-2xx status does not throw.
     */
    @GET("v1/ai/get_active_models")
    suspend fun getActiveModels(): Response<ActiveModelsResponse>

    //endregion

    //region Shared Links
    @POST("v1/sharelinks/CreateShareLink")
    suspend fun createShareLink(
        @Body request: CreateShareLinkRequest
    ): CreateShareLinkResponse

    /**
     * The defaults request the first page, because the null marker is omitted. That page holds up
     * to 100 items, with itemstatus 0 and item_type "all". Pass a marker as NextMarker to fetch
     * later pages.
     */
    @GET("v1/sharelinks/GetUserSharedItems")
    suspend fun getUserSharedItems(
        @Query("itemstatus") itemStatus: Int = 0,
        @Query("item_type") itemType: String = "all",
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int = 100
    ): GetUserSharedItemsResponse

    /**
     * The default page size is 1000, ten times that of getUserSharedItems. A null marker is
     * omitted and so requests the first page.
     */
    @GET("v1/sharelinks/GetUserShareLinks")
    suspend fun getUserShareLinks(
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int = 1000
    ): GetUserShareLinksResponse

    /**
     * Every argument is nullable and defaults to null, so a call with no arguments sends no query
     * string at all. The caller chooses whether to identify the share by token or by shareLinkId,
     * and any argument left null is omitted from the request.
     */
    @GET("v1/sharelinks/GetSharedFiles")
    suspend fun getSharedFiles(
        @Query("token") token: String? = null,
        @Query("version") version: Int? = null,
        @Query("NextMarker") nextMarker: String? = null,
        @Query("Limit") limit: Int? = null,
        @Query("share_link_id") shareLinkId: Long? = null
    ): GetSharedFilesResponse

    /**
     * Bare return type, so a non-2xx status throws HttpException.
     */
    @POST("v1/sharelinks/DeactivateShareLink")
    suspend fun deactivateShareLink(
        @Body request: DeactivateShareLinkRequest
    ): DefaultResponse
    //endregion

    //region File Download & Purchase

    @POST("v1/files/DownloadFiles")
    suspend fun getDownloadLinks(
        @Body request: DownloadFilesRequest
    ): DownloadLinkResponse

    /**
     * Bare return type, so a purchase rejected with a non-2xx status throws rather than returning
     * a PurchaseResponse.
     */
    @POST("v1/billings/Purchase")
    suspend fun submitPurchase(@Body request: PurchaseRequest): PurchaseResponse

    //endregion

    @POST("v1/files/DeleteFiles")
    suspend fun deleteFiles(@Body request: DeleteFileRequestBody): DeleteFilesResponse

    /**
     * Upload a file chunk (legacy endpoint)
     *
     * @param params Map of multipart form fields
     * @param file File part with the binary chunk data
     * @return Raw response body
     *
     * Note: @JvmSuppressWildcards keeps the map value type without a wildcard so Retrofit accepts it
     */
    @Multipart
    @POST("v1/files/UploadFile")
    suspend fun uploadChunk(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part
    ): Response<ResponseBody>

    /**
     * Upload a file chunk with metadata and optional thumbnails (V2 endpoint)
     *
     * @param params Map of multipart form fields
     * @param file File part with the binary chunk data
     * @param smallThumb Optional small thumbnail part
     * @param largeThumb Optional large thumbnail part
     * @return UploadFileResponse
     */
    @Multipart
    @POST("v1/files/UploadFileWithMetadata")
    suspend fun uploadChunkV2(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
        @Part smallThumb: MultipartBody.Part? = null,
        @Part largeThumb: MultipartBody.Part? = null
    ): Response<UploadFileResponse>

    /**
     * Direct upload: initiate an upload session.
     */
    @POST("v1/files/direct/InitiateDirectUpload")
    suspend fun initiateDirectUpload(@Body request: InitiateDirectUploadRequest): Response<InitiateDirectUploadResponse>

    /**
     * Direct upload: finalize the upload session and get the
     * final upload response.
     */
    @Multipart
    @POST("v1/files/direct/FinalizeDirectUpload")
    suspend fun finalizeDirectUpload(
        @Part("uploadSessionId") uploadSessionId: RequestBody,
        @Part("parts") parts: RequestBody,
        @Part("thumbExtension") thumbExtension: RequestBody,
        @Part("metadata") metadata: RequestBody,
        @Part smallThumbStream: MultipartBody.Part? = null,
        @Part largeThumbStream: MultipartBody.Part? = null,
        @Part("pathHash") pathHash: RequestBody? = null,
        @Part("deviceId") deviceId: RequestBody? = null,
        @Part("extension") extension: RequestBody? = null,
    ): Response<UploadFileResponse>

    /**
     * Direct upload: refresh presigned URLs for an active upload session.
     *
     * Endpoint: POST v1/files/direct/RefreshPresignedUrls
     *
     * @return Fresh presigned URLs
     */
    @POST("v1/files/direct/RefreshPresignedUrls")
    suspend fun refreshPresignedUrls(@Body request: RefreshPresignedUrlsRequest): Response<RefreshPresignedUrlsResponse>

    /**
     * Same endpoint as refreshPresignedUrls, returning the raw response body.
     */
    @POST("v1/files/direct/RefreshPresignedUrls")
    suspend fun refreshPresignedUrlsRaw(@Body request: RefreshPresignedUrlsRequest): Response<ResponseBody>

}
