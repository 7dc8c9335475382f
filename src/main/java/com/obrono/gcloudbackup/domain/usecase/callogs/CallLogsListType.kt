package com.obrono.gcloudbackup.domain.usecase.callogs

import com.obrono.genie9_backup_mobile.flutter_cloud.scan_data.UserCallLogsData
import com.google.gson.reflect.TypeToken

// Type token for parsing list
class CallLogsListType : TypeToken<List<UserCallLogsData>>()
