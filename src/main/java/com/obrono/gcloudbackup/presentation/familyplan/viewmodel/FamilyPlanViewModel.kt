/*
 * Drives a family-plan screen by loading the plan through a use case and combining it with stored
 * preferences (user data JSON, owner flag, family plan JSON, referral code). The result is one
 * state object that gives each person a colour, a storage fraction and a current-user mark, and
 * says whether more invites fit. Every change goes through update on the private MutableStateFlow,
 * and the UI reads only the StateFlow view. Removal takes two steps: onMemberClick stores the
 * member in state, then removeMember reads it back, and a successful removal reloads the plan.
 * shareInviteLink depends on the referral code that a successful load caches.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse
import com.obrono.gcloudbackup.domain.usecase.familyplan.GetFamilyPlanUseCase
import com.obrono.gcloudbackup.domain.usecase.familyplan.RemoveMemberUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.ui.theme.FamilyPlanMemberGreen
import com.obrono.gcloudbackup.ui.theme.FamilyPlanMemberOrange
import com.obrono.gcloudbackup.ui.theme.FamilyPlanMemberPink
import com.obrono.gcloudbackup.ui.theme.FamilyPlanMemberPurple
import com.obrono.gcloudbackup.ui.theme.FamilyPlanOwnerBlue
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The Application is passed to AndroidViewModel so that shareInviteLink can reach string resources
 * and start an activity without holding an Activity.
 */
class FamilyPlanViewModel @Inject constructor(
    application: Application,
    private val getFamilyPlanUseCase: GetFamilyPlanUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val removeMemberUseCase: RemoveMemberUseCase
) : AndroidViewModel(application) {

    /**
     * Only this class writes state; uiState gives collectors a read-only view of the same flow.
     */
    private val _uiState = MutableStateFlow(FamilyPlanState())
    val uiState: StateFlow<FamilyPlanState> = _uiState.asStateFlow()

    /**
     * Used only to parse stored JSON strings into untyped maps; when parsing into a Map, Gson
     * turns JSON numbers into Double, so a stored userid of 42 arrives as 42.0.
     */
    private val gson = Gson()

    // Predefined colors for members
    private val memberColors = listOf(
        FamilyPlanMemberOrange,
        FamilyPlanMemberPurple,
        FamilyPlanMemberGreen,
        FamilyPlanMemberPink
    )

    /**
     * The constant is a fraction, not a percent, because it is compared against storageUsed /
     * totalStorageBytes: 0.02 means 2% of the bar.
     */
    companion object {
        // Minimum visible width for progress bars (as percentage) when there's actual usage
        private const val MINIMUM_VISIBLE_PERCENTAGE = 0.02f // 2% minimum
    }

    init {
        // Loading starts at construction, so the first collected state already shows loading.
        loadFamilyPlan()
    }

    /**
     * Compares family plan user ID with current user ID from USER_DATA
     * @param userId The userId from family plan API response
     * @param currentUserId The userId from USER_DATA preference
     * @return true if both IDs match and are not empty
     */
    private fun isCurrentUser(userId: String?, currentUserId: String?): Boolean {
        // A null or empty value on either side gives false, so two missing IDs never count as a
        // match.
        if (userId.isNullOrEmpty() || currentUserId.isNullOrEmpty()) {
            return false
        }
        
        // Trim whitespace for comparison
        val trimmedUserId = userId.trim()
        val trimmedCurrentUserId = currentUserId.trim()
        
        // After trimming, the comparison is exact and case-sensitive: " 42" matches "42", but "42"
        // does not match "42.0".
        return trimmedUserId == trimmedCurrentUserId
    }

    /**
     * Loads family plan data from the API
     */
    fun loadFamilyPlan() {
        // Calls are not serialized, and each launched coroutine writes the state when its own
        // result arrives.
        viewModelScope.launch {
            // Clears any earlier error, so a retry does not keep showing an old message.
            _uiState.update { it.copy(isLoading = true, error = null) }

            when (val result = getFamilyPlanUseCase()) {
                is RequestState.Success -> {
                    val data = result.data
                    
                    // Filter out duplicates and owner from members list
                    // Note: The API response may include the owner in the members list, we need to exclude it
                    val filteredMembers = data.members?.filterNotNull()?.let { membersList ->
                        // Remove duplicates by ID (keep first occurrence)
                        val uniqueMembers = membersList.distinctBy { it.id }
                        
                        // Filter out owner - compare member.id with owner.id
                        val filteredList = uniqueMembers.filter { member ->
                            val isOwner = member.id == data.owner?.id
                            // When owner is null, owner?.id is null, so a member with a null id is
                            // also dropped; distinctBy above has already reduced all null-id
                            // members to one.
                            !isOwner // Exclude the owner from the members list
                        }
                        
                        // Example: five entries made up of one null, the owner and one repeated id
                        // give two members.
                        filteredList
                    }

                    Timber.d("Family plan members filtering: Original count: ${data.members?.size}, After filtering: ${filteredMembers?.size}")
                    // The gap also counts null entries removed by filterNotNull; in the five-entry
                    // example above, the log reports 3 removed.
                    if (data.members?.size != filteredMembers?.size) {
                        Timber.w("Filtered out ${(data.members?.size ?: 0) - (filteredMembers?.size ?: 0)} duplicate/owner entries from members list")
                    }
                    
                    // Get current user ID from USER_DATA preference (numeric userid)
                    val userDataJson = getPreferenceUseCase("settings_user_data", "")
                        .first() // Get the first value from the Flow
                    // Ends as "" when the preference is empty, userid is missing or not a number,
                    // or parsing throws, and isCurrentUser then marks no one.
                    val currentUserIdString = try {
                        if (userDataJson.isNotEmpty()) {
                            // Parse JSON using Gson and extract userid
                            val userDataMap: Map<*, *> = gson.fromJson(userDataJson, Map::class.java)
                            // A userid stored as a JSON string is not a Number, so it yields ""
                            // rather than an ID.
                            val useridNumeric = userDataMap["userid"] as? Number
                            
                            // Convert numeric userid from USER_DATA to String for comparison
                            val convertedId = useridNumeric?.toInt()?.toString() ?: ""
                            
                            // toInt drops the fraction Gson adds, so 42.0 becomes "42" and can
                            // match a string id from the API.
                            convertedId
                        } else {
                            ""
                        }
                    } catch (e: Exception) {
                        // Parse failure is logged and treated as no known user, so loading still
                        // completes.
                        Timber.e(e, "Failed to parse user data for userid")
                        ""
                    }

                    // Check if current user is family plan owner
                    val isOwner = getPreferenceUseCase("settings_is_family_plan_owner", false).first()

                    // Get family link from preferences
                    val familyPlanDataJson = getPreferenceUseCase("settings_family_plan_data", "").first()
                    // Any exception while parsing or reading the stored family plan JSON leaves
                    // familyLink null; a non-string family_link value is turned into text with
                    // toString.
                    val familyLink = try {
                        val familyPlanMap: Map<*, *> = gson.fromJson(familyPlanDataJson, Map::class.java)
                        familyPlanMap["family_link"]?.toString()
                    } catch (e: Exception) {
                        null
                    }

                    // Calculate total storage in bytes (from GB)
                    val totalStorageBytes = (data.totalStorage ?: 0L) * 1024 * 1024 * 1024

                    // Calculate percentages for progress bars, ensuring minimum visible width if storage > 0
                    val ownerWithColor = data.owner?.let { owner ->
                        val storageUsed = owner.storageUsed ?: 0L
                        // totalStorageBytes treats totalStorage as GB, so 200 becomes
                        // 214,748,364,800 bytes; a zero or missing total gives 0 for everyone
                        // instead of dividing by zero.
                        val rawPercentage = if (totalStorageBytes > 0) {
                            (storageUsed.toFloat() / totalStorageBytes)
                        } else {
                            0f
                        }
                        // If storage > 0 but calculated percentage is very small, set minimum visible width
                        // If storage is 0, keep it 0. Otherwise, ensure minimum visible width of 2%
                        val percentage = when {
                            // Branch order matters: zero usage stays 0 before the minimum applies.
                            // With 200 GB total, 1 GB used gives 0.005, which is raised to 0.02,
                            // and 50 GB gives 0.25. No upper cap is applied.
                            storageUsed == 0L -> 0f // No storage used, keep 0%
                            rawPercentage > 0f && rawPercentage < MINIMUM_VISIBLE_PERCENTAGE -> MINIMUM_VISIBLE_PERCENTAGE
                            else -> rawPercentage
                        }
                        // The owner always gets the fixed blue, apart from the member palette.
                        OwnerWithColor(
                            owner = owner,
                            color = FamilyPlanOwnerBlue,
                            storagePercentage = percentage,
                            isCurrentUser = isCurrentUser(owner.id, currentUserIdString)
                        )
                    }

                    // Filtered members (owner already excluded)
                    val membersWithColor = filteredMembers?.mapIndexed { index, member ->
                        val storageUsed = member.storageUsed ?: 0L
                        // Same calculation as the owner's above; change both together so the bars
                        // stay comparable.
                        val rawPercentage = if (totalStorageBytes > 0) {
                            (storageUsed.toFloat() / totalStorageBytes)
                        } else {
                            0f
                        }
                        // If storage > 0 but calculated percentage is very small, set minimum visible width
                        // If storage is 0, keep it 0. Otherwise, ensure minimum visible width of 2%
                        val percentage = when {
                            storageUsed == 0L -> 0f // No storage used, keep 0%
                            rawPercentage > 0f && rawPercentage < MINIMUM_VISIBLE_PERCENTAGE -> MINIMUM_VISIBLE_PERCENTAGE
                            else -> rawPercentage
                        }
                        // Colour depends on position after filtering: indexes 0 to 3 take the four
                        // palette colours, and index 4 onward reuses the last one.
                        MemberWithColor(
                            member = member,
                            color = memberColors.getOrElse(index) { memberColors.last() },
                            storagePercentage = percentage,
                            isCurrentUser = isCurrentUser(member.id, currentUserIdString)
                        )
                    } ?: emptyList()

                    // Calculate if can invite more members (includes owner + filtered members count)
                    val maxMembers = data.maxMembers ?: 5
                    // The owner is always counted as one, even when data.owner is null. With the
                    // default max of 5, three members give 4 < 5, so inviting is allowed, while
                    // four members give 5, so it is not.
                    val totalMembersCount = 1 + (filteredMembers?.size ?: 0) // 1 owner + filtered members
                    val canInviteMore = totalMembersCount < maxMembers

                    // Cache referral code if available
                    data.referralCode?.let { code ->
                        viewModelScope.launch {
                            // Runs in its own coroutine, so the state update does not wait for it;
                            // the cached code is what shareInviteLink later reads.
                            setPreferenceUseCase("settings_family_plan_referral_code", code)
                            Timber.d("Referral code cached: $code")
                        }
                    }

                    // Debug logging
                    Timber.d("Current User ID (numeric from USER_DATA): '$currentUserIdString'")
                    // isCurrentUser is called again here only for logging; the state uses the
                    // values computed above.
                    Timber.d("Owner ID: '${data.owner?.id}', Name: '${data.owner?.name}', IsCurrentUser: ${isCurrentUser(data.owner?.id, currentUserIdString)}")
                    filteredMembers?.forEachIndexed { index, member ->
                        Timber.d("Member[$index] ID: '${member.id}', Name: '${member.name}', IsCurrentUser: ${isCurrentUser(member.id, currentUserIdString)}")
                    }

                    // A single update publishes every derived field at once, and error stays null
                    // from the start of the load.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            familyPlanData = data,
                            isFamilyPlanOwner = isOwner,
                            currentUserId = currentUserIdString,
                            ownerWithColor = ownerWithColor,
                            membersWithColor = membersWithColor,
                            familyLink = familyLink,
                            canInviteMore = canInviteMore
                        )
                    }

                    Timber.d("Family plan loaded - Owner: ${data.owner?.name}, Members: ${filteredMembers?.size}, Can invite more: $canInviteMore")
                }

                is RequestState.Error -> {
                    // Earlier plan data and derived fields are kept; only the loading flag and the
                    // message change.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = result.message
                        )
                    }
                    Timber.e("Failed to load family plan: ${result.message}")
                }

                is RequestState.Loading, RequestState.Idle -> {
                    // Loading stays on in this branch, and only a later call to loadFamilyPlan
                    // clears it.
                    _uiState.update { it.copy(isLoading = true) }
                }
            }
        }
    }

    /**
     * Shows remove member dialog
     */
    fun onMemberClick(member: FamilyPlanResponse.Member) {
        // The chosen member is kept in state because removeMember takes no argument and reads it
        // from here.
        _uiState.update {
            it.copy(
                showRemoveMemberConfirmation = true,
                memberToRemove = member
            )
        }
    }

    /**
     * Dismisses remove member dialog
     */
    fun dismissRemoveMemberDialog() {
        // Clearing memberToRemove means any later removeMember call fails with the invalid-ID
        // error until a member is clicked again.
        _uiState.update {
            it.copy(
                showRemoveMemberConfirmation = false,
                memberToRemove = null
            )
        }
    }

    /**
     * Removes a member from the family plan
     */
    fun removeMember() {
        viewModelScope.launch {
            // Reads the member from the current state when the coroutine starts, not when the
            // dialog opened.
            val member = _uiState.value.memberToRemove
            // The string id must parse as an Int: "17" gives 17, while "abc" or a null id fails
            // the check below.
            val memberId = member?.id?.toIntOrNull()
            
            // This path sets only the error; the dialog and isRemovingMember keep their values.
            if (member == null || memberId == null) {
                Timber.e("Cannot remove member: Invalid member ID")
                _uiState.update {
                    it.copy(error = "Invalid member ID")
                }
                return@launch
            }

            // Set before the call so the UI can show progress and block repeated taps.
            _uiState.update { it.copy(isRemovingMember = true) }
            Timber.d("Removing member: ${member.name} (ID: $memberId)")

            // This branch reads errorInfo, while loadFamilyPlan's error branch reads message.
            when (val result = removeMemberUseCase(memberId)) {
                is RequestState.Success -> {
                    Timber.d("Successfully removed member: ${member.name}")
                    
                    // Closes the dialog and clears the selection, then reloads so the member list
                    // and invite capacity reflect the server.
                    _uiState.update {
                        it.copy(
                            isRemovingMember = false,
                            showRemoveMemberConfirmation = false,
                            memberToRemove = null
                        )
                    }
                    
                    // Reload family plan to update members list
                    loadFamilyPlan()
                }

                is RequestState.Error -> {
                    // Falls back to a fixed text when the result has no errorInfo message.
                    val errorMessage = result.errorInfo?.message ?: "Failed to remove member"
                    Timber.e("Failed to remove member: $errorMessage")
                    
                    // The dialog stays open with the member still selected, so the removal can be
                    // tried again.
                    _uiState.update {
                        it.copy(
                            isRemovingMember = false,
                            error = errorMessage
                        )
                    }
                }

                is RequestState.Loading, RequestState.Idle -> {
                    // As in loadFamilyPlan, these states leave the progress flag on.
                    _uiState.update { it.copy(isRemovingMember = true) }
                }
            }
        }
    }

    /**
     * Shares invite link via Android share sheet
     */
    fun shareInviteLink() {
        viewModelScope.launch {
            // Empty until a successful loadFamilyPlan has cached a code.
            val referralCode = getPreferenceUseCase("settings_family_plan_referral_code", "").first()
            
            if (referralCode.isNotEmpty()) {
                // The referral code is appended to the link as it stands.
                val inviteLink = "https://invite.example/family/$referralCode"
                
                // Uses the application context held by AndroidViewModel, so no Activity reference
                // is kept in the ViewModel.
                val context = getApplication<Application>()
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT,
                        context.getString(R.string.family_plan_invite_message, inviteLink)
                    )
                    putExtra(
                        Intent.EXTRA_SUBJECT,
                        context.getString(R.string.family_plan_invite_subject)
                    )
                }
                
                // Wraps the send intent so the system shows an app picker titled with the share
                // string.
                val chooserIntent = Intent.createChooser(
                    shareIntent,
                    context.getString(R.string.family_plan_share_title)
                ).apply {
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                    // non-Activity context such as the Application.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                
                context.startActivity(chooserIntent)
                
                Timber.d("Sharing invite link: $inviteLink")
            } else {
                // Without a cached code nothing is shown to the user, and the only sign is this
                // warning log.
                Timber.w("No referral code available to share invite link")
            }
        }
    }
}
