package com.obrono.gcloudbackup.presentation.restore.viewmodel

// The earlier body of MusicRestoreViewModel.batchShareMusic, moved out of the class so that calls
// reach the batchShareMusic in BatchShareMusic.kt. It reads the download link flow as a
// Result<String> of JSON, which the link use case no longer returns, so this file stays out of the
// build (build-excluded.txt).

    /**
     * There is no connectivity check here. Local files are copied and the others downloaded, and
     * any file that fails is skipped. null is returned only when no file could be shared.
     */
    suspend fun batchShareMusic(selectedItems: List<RestoreItem>): Intent? {
        setSharingLoading("batch", true)
        try {
            return withContext(Dispatchers.IO) {
                val tempFiles = mutableListOf<File>()
                try {
                    val fileIds = selectedItems.mapNotNull { item ->
                        item.id.toLongOrNull()
                    }

                    if (fileIds.isEmpty()) return@withContext null

                    // Get the file paths from database
                    val pathMap = getFilePathsByIdsUseCase(fileIds).mapNotNull { (id, path) ->
                        if (path != null) id to path else null
                    }.toMap()

                    if (pathMap.isEmpty())
                        return@withContext null

                    // Create a temporary directory for all files
                    val cacheDir = File(getApplication<Application>().cacheDir, "share_temp")
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs()
                    }

                    // Track which files exist locally and which need to be downloaded
                    val filesToDownload = mutableListOf<Long>()

                    // First, copy existing files to cache
                    for ((id, filePath) in pathMap) {
                        val localFile = File(filePath)
                        // Local copies are named after the local file name and downloaded ones
                        // after the item name. Two files with the same name overwrite each other
                        // in share_temp, and tempFiles then holds the same File twice.
                        val tempFile = File(cacheDir, localFile.name)

                        if (localFile.exists() && localFile.canRead()) {
                            try {
                                localFile.copyTo(tempFile, overwrite = true)
                                tempFiles.add(tempFile)
                            } catch (e: Exception) {
                                filesToDownload.add(id)
                            }
                        } else {
                            filesToDownload.add(id)
                        }
                    }

                    // For files that don't exist locally, we need to download them
                    if (filesToDownload.isNotEmpty()) {
                        // Get download URLs for files that need downloading
                        getDownloadLinkUseCase(filesToDownload).collect { result ->
                            result.onSuccess { resultJson ->
                                // Parse JSON to get the map of file IDs to URLs
                                val gson = com.google.gson.Gson()
                                val type = object : com.google.gson.reflect.TypeToken<Map<String, String?>>() {}.type
                                val urlMap = gson.fromJson<Map<String, String?>>(resultJson, type)

                                // Download each file
                                for (id in filesToDownload) {
                                    val stringId = id.toString()
                                    val downloadUrl = urlMap[stringId]

                                    if (!downloadUrl.isNullOrEmpty()) {
                                        // Ids are compared as strings. Without a matching item the
                                        // file is named by its bare numeric id, so it has no
                                        // extension.
                                        val originalFileName = selectedItems.find { it.id == id.toString() }?.name ?: "$id"
                                        val tempFile = File(cacheDir, originalFileName)

                                        try {
                                            val url = URL(downloadUrl)
                                            val connection = url.openConnection()
                                            connection.connectTimeout = 15000
                                            connection.readTimeout = 15000

                                            connection.getInputStream().use { input ->
                                                tempFile.outputStream().use { output ->
                                                    input.copyTo(output)
                                                }
                                            }

                                            tempFiles.add(tempFile)
                                        } catch (e: Exception) {
                                            // Continue with other files even if one fails
                                        }
                                    }
                                }
                            }.onFailure { error ->
                                Timber.e(error, "Failed to get download URLs for batch sharing")
                            }
                        }
                    }

                    // Create intent to share all files
                    val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                        // One generic type covers mixed audio formats in a single share.
                        type = "audio/*"

                        // Create content URIs using FileProvider
                        val fileUris = tempFiles.map { tempFile ->
                            try {
                                FileProvider.getUriForFile(
                                    getApplication(),
                                    "${getApplication<Application>().packageName}.provider",
                                    tempFile
                                )
                            } catch (e: Exception) {
                                null
                            }
                        }.filterNotNull()

                        // return@withContext inside apply exits the whole IO block with null, so
                        // no intent is built when no URI could be made.
                        if (fileUris.isEmpty()) return@withContext null

                        putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(fileUris))
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    // Schedule cleanup for all temporary files
                    tempFiles.forEach { file ->
                        scheduleFileCleanup(file)
                    }
                    return@withContext intent
                } catch (e: Exception) {
                    // Clean up any temporary files on error
                    tempFiles.forEach { file ->
                        try {
                            if (file.exists()) {
                                file.delete()
                            }
                        } catch (cleanupError: Exception) {
                            Timber.e(cleanupError, "Error cleaning up temp file: ${file.absolutePath}")
                        }
                    }
                    return@withContext null
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in batch music share: ${e.message}")
            return null
        } finally {
            setSharingLoading("batch", false)
        }
    }
