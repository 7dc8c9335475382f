package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.genie9_backup_mobile.flutter_cloud.scan_data.UserMessagesData
import com.google.gson.reflect.TypeToken

// Type token for a list of UserMessagesData
class UserMessagesTypeToken internal constructor() : TypeToken<List<UserMessagesData>>()
