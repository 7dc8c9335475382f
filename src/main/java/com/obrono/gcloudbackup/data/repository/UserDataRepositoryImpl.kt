/*
 * Keeps the app's local view of the account in step with the server. getUserInfo is the main path:
 * it reads the response body, writes user settings to preferences (capacity, links, expiry, family
 * plan, ad visibility), and clears any shared account error that the response contradicts. For ALL
 * or SPECIFIC_DEVICE requests it also matches the current device against the machine list, raises
 * a deleted-device error when needed and rewrites the local device table through
 * handleUserMachines, which saveDevicesToLocalDb also uses. The other methods wrap single API
 * calls in RequestState, some returned directly and some as one-shot flows on the IO dispatcher.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.AddRewardsSpaceResponse
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.remote.dto.GetUserFlagsRequestBody
import com.obrono.gcloudbackup.data.remote.dto.GetUserFlagsResponse
import com.obrono.gcloudbackup.data.remote.dto.RemoveForceResyncRequest
import com.obrono.gcloudbackup.data.remote.dto.RewardsRequestModel
import com.obrono.gcloudbackup.data.remote.dto.auth.CheckReferralCodeRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import timber.log.Timber

/**
 * Built by Hilt. Besides the API it writes to preferences, the device DAO and the shared
 * AccountErrorManager, so a call to getUserInfo can change state that other parts of the app
 * observe.
 */
class UserDataRepositoryImpl @Inject constructor(
	@ApplicationContext private val context: Context,
    private val api: Apis,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val userDevicesDao: UserDevicesDao,
    private val deviceManager: DeviceManager,
    private val accountErrorManager: AccountErrorManager
): UserDataRepository {

    /**
     * Turns the whole user object and the family plan into JSON strings, because those are stored
     * as single preference values.
     */
    private val gson = Gson()

    /**
     * Keeps only non-null machines whose status is 0 or 2. A machine counts as this device when
     * its imei or sn equals currentDeviceId, and a null deviceID is stored as 0. Example:
     * currentDeviceId "A" and machines [status 0 with sn "A", status 1, null] give one entity,
     * flagged as this device.
     */
    private suspend fun handleUserMachines(machines: List<FullUserInfoResponse.Data.Machine?>, currentDeviceId: String?) {
        val list = mutableListOf<UserDeviceEntity>()
        val imeis = mutableSetOf<String>()
        for(machine in machines){
            // A null machine fails both comparisons, which is what lets the compiler treat machine
            // as non-null inside the block.
            if(machine?.status == 0 || machine?.status == 2){
                val isThisDevice = machine.imei == currentDeviceId || machine.sn == currentDeviceId
                machine.imei?.let { imeis.add(it) }
                list.add(
                    UserDeviceEntity(
                        machine.deviceID ?: 0, machine.sn, machine.displayName,
                        machine.lastUploadDT, isThisDevice, machine.isBackUp, isThisDevice, machine.usedSpace
                    )
                )
            }
        }
        // Clearing before inserting makes the table hold exactly the filtered list. Devices the
        // server no longer reports vanish locally, and an all-filtered list leaves the table
        // empty.
        userDevicesDao.clearTable()
        userDevicesDao.insertDeviceEntities(list)
    }

    /**
     * Returns Success with the raw response body. Every preference, error-state and device-table
     * update below runs before that return, so callers see those side effects by the time the
     * result arrives.
     */
    override suspend fun getUserInfo(
        infoType: UserInfoType,
        deviceId: String?
    ): RequestState<FullUserInfoResponse> {
        return try{
            val result = api.getUserInfo(infoType.value, deviceId)
            // The non-null assertion throws when the response has no body, as Retrofit gives for
            // non-2xx replies. The catch at the end turns that into an Error result, and no
            // preferences are written.
            val machines = result.body()!!.data?.machines
            Timber.d("account machines: $machines")

            // Log comprehensive user info
            Timber.d("========================================")
            Timber.d("GET USER INFO - RESPONSE")
            Timber.d("========================================")
            val user = result.body()!!.data?.user
            if (user != null) {
                Timber.d("--- User Data ---")
                Timber.d("User ID: ${user.userid}")
                Timber.d("User Name: ${user.name}")
                Timber.d("Total Capacity: ${user.totalCapacity}")

                // Log Family Plan details
                val familyPlan = user.familyPlan
                if (familyPlan != null) {
                    Timber.d("--- Family Plan Data ---")
                    Timber.d("Family Plan ID: ${familyPlan.familyId}")
                    Timber.d("Owner User ID (userSourceId): ${familyPlan.userSourceId}")
                    Timber.d("Number of Users: ${familyPlan.numberOfUsers}")
                    Timber.d("Available Users: ${familyPlan.availableUsers}")
                    Timber.d("Members Count: ${familyPlan.members?.size ?: 0}")
                    Timber.d("Members List:")
                    familyPlan.members?.forEachIndexed { index, member ->
                        Timber.d("  Member $index: ID=${member?.userid}, Name=${member?.name}")
                    }

                    // Log ownership status
                    val currentUserId = user.userid?.toLong() ?: 0L
                    val ownerUserId = familyPlan.userSourceId ?: 0L
                    // Ownership requires a positive id, so a missing user id and a missing
                    // userSourceId, both defaulting to 0, do not count as a match. Example: userid
                    // 42 and userSourceId 42 give true, while two nulls give 0 == 0 but still
                    // false.
                    val isOwner = currentUserId == ownerUserId && currentUserId > 0L
                    Timber.d("Current User ID: $currentUserId")
                    Timber.d("Owner User ID: $ownerUserId")
                    Timber.d("Is Current User Owner: $isOwner")
                } else {
                    Timber.d("No Family Plan Data")
                }
            } else {
                Timber.d("No User Data in response")
            }
            Timber.d("========================================")

            // When the response has no user, every preference write in this block is skipped.
            // Inside it, a null field leaves its previously stored value in place rather than
            // clearing it.
            user?.also {
                it.totalCapacity?.let { totalCapacity ->
                    setPreferenceUseCase("settings_total_capacity", totalCapacity)
                }
                it.accountSettings?.let { accountUrl ->
                    setPreferenceUseCase("settings_account_url", accountUrl)
                }
                it.signinLink?.let { webConsoleUrl ->
                    setPreferenceUseCase("settings_web_console_url", webConsoleUrl)
                }
                it.isAccountExpired?.let { isAccountExpired ->
                    setPreferenceUseCase("settings_is_account_expired", isAccountExpired)

                    // Clear ACCOUNT_EXPIRED error if account is no longer expired
                    if (!isAccountExpired) {
                        Timber.d("Account is no longer expired, clearing any cached ACCOUNT_EXPIRED errors")
                        val currentError = accountErrorManager.accountErrorInfo.value
                        // Matching on either the error type or code 1053 clears the error even if
                        // it was cached with only one of the two set.
                        val isCurrentErrorAccountExpired = currentError?.type == ErrorType.UPGRADE_YOUR_ACCOUNT || currentError?.errorCode == 1053

                        if (isCurrentErrorAccountExpired) {
                            Timber.d("Clearing ACCOUNT_EXPIRED error as account is now active")
                            accountErrorManager.clearAccountError()
                        }
                    }
                }

                // Save the entire user data object
                setPreferenceUseCase("settings_user_data", gson.toJson(it))
                // Handle Family Plan data
                it.familyPlan?.let { familyPlan ->
                    setPreferenceUseCase("settings_family_plan_data", gson.toJson(familyPlan))
                    // The flag and owner values are written on every call that has a user, so
                    // switching from a family plan to none resets them in the branch below.
                    setPreferenceUseCase("settings_has_family_plan", true)

                    // Determine if current user is the owner (based on API response)
                    val currentUserId = user.userid?.toLong() ?: 0L
                    val ownerUserId = familyPlan.userSourceId ?: 0L
                    // Same rule as the logged value above: the ids must be equal and the user id
                    // must be above 0.
                    val isOwner = (currentUserId == ownerUserId && currentUserId > 0L)
                    setPreferenceUseCase("settings_is_family_plan_owner", isOwner)

                    Timber.d("Family plan data saved: ${familyPlan.members?.size ?: 0} members, " +
                            "Current User ID: $currentUserId, Owner ID: $ownerUserId, Is Owner: $isOwner")
                } ?: run {
                    // Clear family plan data if user has no family plan
                    setPreferenceUseCase("settings_has_family_plan", false)
                    setPreferenceUseCase("settings_is_family_plan_owner", false)
                }

                // User Flags
                val userFlags = user.userFlags
                val plan = user.plan

                val isLifeTimeUser = plan?.planId == 8
                val hasAdRemovalPurchase = userFlags?.isStoreRemoveAds == true
                val isFreeUser = plan?.isFreePlan ?: true
                // A missing plan counts as free. Example: a free plan with no ad-removal purchase
                // shows ads; planId 8 with that purchase hides them; a paid plan with any other id
                // hides them.
                val showAds = ((isFreeUser || isLifeTimeUser) && !hasAdRemovalPurchase)
                setPreferenceUseCase("settings_show_ads", showAds)
                Timber.d(
                    "Ad visibility updated - isFreeUser: $isFreeUser, isLifeTimeUser: $isLifeTimeUser, hasAdRemovalPurchase: $hasAdRemovalPurchase, showAds: $showAds"
                )

                // Desync detection: server reports active Unlimited flags but plan record says free.
                val serverHasUnlimited = userFlags?.isStoreUnlimitedMonthly == true ||
                    userFlags?.isStoreUnlimitedYearly == true
                val planSaysFree = plan?.isFreePlan == true
                // This only feeds the log line below; no preference or error state depends on it.
                val suspectedDesyncWithServerFlag = serverHasUnlimited && planSaysFree

                val purchaseToken = user.purchaseToken
                val hasPurchaseToken = !purchaseToken.isNullOrEmpty()
                val productId = user.productID

                Timber.d(
                    "PLAN STATE (server): planName=${plan?.planName}, planId=${plan?.planId}, " +
                        "isFreePlan=${plan?.isFreePlan}, capacity=${plan?.capacity}, " +
                        "isStoreUnlimitedMonthly=${userFlags?.isStoreUnlimitedMonthly}, " +
                        "isStoreUnlimitedYearly=${userFlags?.isStoreUnlimitedYearly}, " +
                        "hasPurchaseToken=$hasPurchaseToken, productID=$productId, " +
                        "suspectedDesync=$suspectedDesyncWithServerFlag"
                )

                // A null plan or a free plan skips this, so a quota error is cleared only when the
                // plan record explicitly reports a non-free plan. As above, the error matches by
                // type or by code 1000.
                if (plan?.isFreePlan == false) {
                    val currentError = accountErrorManager.accountErrorInfo.value
                    val isQuotaExceeded = currentError?.type == ErrorType.QUOTA_EXCEEDED
                        || currentError?.errorCode == 1000
                    if (isQuotaExceeded) {
                        Timber.d("Clearing QUOTA_EXCEEDED error as account plan record now reports a non-free plan")
                        accountErrorManager.clearAccountError()
                    }
                }
            }

            // Store backup status and last backup time for current device
            if ((infoType == UserInfoType.ALL || infoType == UserInfoType.SPECIFIC_DEVICE) && machines != null) {
				// An empty machine list skips the whole branch, including handleUserMachines, so
				// the local device table keeps its previous contents in that case.
				if (machines.isNotEmpty()) {
					val currentDeviceId = deviceManager.getDeviceId()

					// Check if current device exists in machines list
					val currentDevice = machines.firstOrNull {
						// Matches by either sn or imei, the same two fields handleUserMachines
						// uses to set isThisDevice.
						it?.sn == currentDeviceId || it?.imei == currentDeviceId
					}

					if (currentDevice == null) {
						// Device not found in server's machines list
						val localDevice = userDevicesDao.getCurrentDevice()
						if (localDevice != null) {
							Timber.w(
								"Current device (ID: $currentDeviceId) not found in account machines list" +
										" but was previously registered (deviceID: ${localDevice.deviceID}) — device was deleted from account"
							)
							// The message comes from a string resource through the application
							// context, and code 1051 is set so that code checks elsewhere can
							// match this error.
							accountErrorManager.triggerAccountError(
								errorInfo = ErrorInfo(
									type = ErrorType.DELETED_DEVICE,
									message = context.getString(R.string.error_device_deleted),
									errorCode = 1051
								)
							)
						}
						// else: device was never registered locally — no error
					}

					currentDevice?.let { device ->
						// Check if backup is now enabled
						if (device.isBackUp == true) {
							Timber.d("Device backup status is enabled (isBackUp=true), clearing any cached DEVICE_NOT_BACKUP errors")
							val currentError = accountErrorManager.accountErrorInfo.value
							val isCurrentErrorDeviceNotBackup =
								currentError?.type == ErrorType.DEVICE_NOT_BACKUP || currentError?.errorCode == 1056

							if (isCurrentErrorDeviceNotBackup) {
								Timber.d("Clearing DEVICE_NOT_BACKUP error as device is now enabled for backup")
								accountErrorManager.clearAccountError()
							}
						}

						device.lastUploadDT?.let { lastUploadDT ->
							setPreferenceUseCase("settings_last_backup_time", lastUploadDT)
						}

						// Store server versions if available
						Timber.d("🔐 SERVER VERSION STORAGE DEBUG (from GetUserInfo):")
						Timber.d("🔐 Device ID: ${device.deviceID}, SN: ${device.sn}")

						// Each version is stored only when the server sends it. A null version
						// leaves the earlier stored value untouched and is only logged.
						device.contactsVersion?.let { contactsVersion ->
							Timber.d("🔐 Storing server contacts version: $contactsVersion")
							setPreferenceUseCase("server_contacts_version", contactsVersion)
						} ?: run {
							Timber.d("🔐 No contacts version from server (null)")
						}

						device.messagesVersion?.let { messagesVersion ->
							Timber.d("🔐 Storing server messages version: $messagesVersion")
							setPreferenceUseCase("server_messages_version", messagesVersion)
						} ?: run {
							Timber.d("🔐 No messages version from server (null)")
						}

						device.callLogsVersion?.let { callLogsVersion ->
							Timber.d("🔐 Storing server call logs version: $callLogsVersion")
							setPreferenceUseCase("server_call_logs_version", callLogsVersion)
						} ?: run {
							Timber.d("🔐 No call logs version from server (null)")
						}

					}
					// Runs only when the machine list is non-empty, after the current-device
					// checks above.
					handleUserMachines(machines, currentDeviceId)
				}
			}

			// The body is read again here; it was already known to be non-null at the start of the
			// try.
			return(RequestState.Success(result.body()!!))
        }catch(e: Exception) {
            Timber.e(e, "Exception in getUserInfo")
            // Any failure, including from a preference write or the DAO, is mapped through
            // ErrorHandler and returned as Error instead of being thrown.
            return(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    /**
     * A cold flow that emits exactly one state each time it is collected. The API call runs only
     * on collection, and flowOn moves it to the IO dispatcher.
     */
    override suspend fun getUserFlags(requestBody: GetUserFlagsRequestBody): Flow<RequestState<GetUserFlagsResponse>> =
        flow {
			val state: RequestState<GetUserFlagsResponse> = try {
                // Make API call
                val result = api.getUserFlags(requestBody)

                // Success state
                RequestState.Success(result.body()!!)

            } catch (e: Exception) {
                Timber.e(e, "Exception in getUserFlags")
                // Unlike getUserInfo, the error text is built here from the exception message and
                // not through ErrorHandler, so it can contain "null" when the exception has no
                // message.
                RequestState.Error("Error getting user flags: ${e.message}")
            }
            emit(state)
        }.flowOn(Dispatchers.IO)

    /**
     * The API returns the response model directly, so there is no body to unwrap. Like
     * getUserFlags, it emits a single state per collection on the IO dispatcher.
     */
    override suspend fun addRewardsSpace(request: RewardsRequestModel): Flow<RequestState<AddRewardsSpaceResponse>> =
        flow {
            val state: RequestState<AddRewardsSpaceResponse> = try {
                // Make API call
                val result = api.addRewardsSpace(request)

                // Success state
                RequestState.Success(result)

            } catch (e: Exception) {
                Timber.e(e, "Exception in addRewardsSpace")
                RequestState.Error("Error adding rewards space: ${e.message}")
            }
            emit(state)
        }.flowOn(Dispatchers.IO)

    override suspend fun removeForceResync(deviceId: Int): RequestState<Unit> {
        return try {
            val result = api.removeForceResync(RemoveForceResyncRequest(deviceId))

            // Success needs both an HTTP success and a body whose result is true. Example: HTTP
            // 200 with result false and message "x" gives Error("x"). HTTP 500 with no body gives
            // "Unknown error (HTTP 500)".
            if (result.isSuccessful && result.body()?.result == true) {
                RequestState.Success(Unit)
            } else {
                val errorMessage = result.body()?.message ?: "Unknown error (HTTP ${result.code()})"
                Timber.e("Failed to remove force resync flag: $errorMessage")
                RequestState.Error(errorMessage)
            }

        } catch (e: Exception) {
            Timber.e(e, "Exception in removeForceResync for device $deviceId")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }

    override suspend fun checkReferralCode(referralCode: String): RequestState<DefaultResponse> {
        return try {
            // The same code is passed in both request fields.
            val request = CheckReferralCodeRequest(referralCode = referralCode, referralCodeSource = referralCode)
            val result = api.checkReferralCode(request)
            RequestState.Success(result)
        } catch (e: Exception) {
            Timber.e(e, "Exception in checkReferralCode")
            RequestState.Error(ErrorHandler.mapException(e))
        }
    }

    /**
     * Unlike the API methods, this has no try/catch, so DAO failures reach the caller. The log
     * lines are the only difference from calling handleUserMachines directly.
     */
    override suspend fun saveDevicesToLocalDb(machines: List<FullUserInfoResponse.Data.Machine?>, currentDeviceId: String?) {
        Timber.d("ForceResync: Saving ${machines.size} devices to local DB")
        handleUserMachines(machines, currentDeviceId)
        Timber.d("ForceResync: Devices saved successfully")
    }

}
