/*
 * Captures the generic List<UserMessagesData> type so Gson can turn a JSON array into that list.
 */
package com.obrono.gcloudbackup.domain.usecase.messages

import com.obrono.genie9_backup_mobile.flutter_cloud.scan_data.UserMessagesData
import com.google.gson.reflect.TypeToken

internal class UserMessagesListType : TypeToken<List<UserMessagesData>>()
