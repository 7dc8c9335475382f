package com.obrono.gcloudbackup

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.printToString
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The AI jobs from the launcher: people and a person's photos, and the assistant's answers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GCloudApp::class)
class AiJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            LaunchedApp.start()
        }
    }

    /** Runs the app until [text] shows (the screen in the failure when it doesn't). */
    private fun waitFor(text: String) = runCatching {
        compose.runAppUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    }.getOrElse { throw AssertionError("no \"$text\" in\n" + compose.onRoot(useUnmergedTree = true).printToString(), it) }

    /** Signs in, saves the first data selection as a user would, and opens the AI tab. */
    private fun openAiTab(email: String, seed: (Backup) -> Unit) = LaunchedApp.signIn(compose, email).also {
        waitFor("All photos") // the selection loaded: photos ticked
        compose.onNodeWithText("Save").performClick()
        waitFor("AI")
        seed(Backup(email))
        compose.onNodeWithText("AI").performClick()
    }

    @Test
    fun peopleListsThePersonsFoundAndOneOpensWithItsPhotos() {
        LaunchedApp.grantPermissions()
        openAiTab("people@example.com") { backup ->
            backup.face(backup.photo("party.jpg", listOf("cake"), 1_700_000_000_000), "Alice", listOf(0.1f, 0.2f, 0.3f))
            backup.face(backup.photo("walk.jpg", listOf("dog"), 1_600_000_000_000), "Bob", listOf(0.9f, 0.9f, 0.9f))
            backup.face(backup.photo("park.jpg", listOf("tree"), 1_650_000_000_000), null, listOf(0.92f, 0.9f, 0.9f))
        }.use {
            waitFor("View all people")
            compose.onNodeWithText("View all people").performClick()
            waitFor("People (2)")
            compose.onNodeWithText("Alice").assertExists()
            compose.onNodeWithText("Bob").performClick()
            waitFor("2 photos")
            compose.onNodeWithText("Bob").assertExists()
            compose.onNodeWithText("Alice").assertDoesNotExist()
        }
    }

    @Test
    fun personPageOpensItsSuggestedFacesAndAPhoto() {
        LaunchedApp.grantPermissions()
        lateinit var server: Backup
        openAiTab("suggest@example.com") { backup ->
            server = backup
            backup.face(backup.photo("walk.jpg", listOf("dog"), 1_600_000_000_000), "Bob", listOf(0.9f, 0.9f, 0.9f))
            // too far from Bob's face to be grouped with it on upload, the nearest face to his
            backup.face(backup.photo("park.jpg", listOf("tree"), 1_650_000_000_000), null, listOf(0.2f, 0.9f, 0.9f))
        }.use {
            waitFor("View all people")
            compose.onNodeWithText("View all people").performClick()
            waitFor("Bob")
            compose.onNodeWithText("Bob").performClick()
            waitFor("1 photo")
            compose.onNodeWithContentDescription("Suggested faces").performClick()
            waitFor("30% match")
            compose.onNodeWithText("Same person").performClick()
            waitFor("1 faces grouped")
            val bob = server.get("/api/v1/ai/faces/list_faces")["faces"].asJsonArray.map { it.asJsonObject }
                .single { !it["name"].isJsonNull && it["name"].asString == "Bob" }["id"].asLong
            assertEquals(1, server.get("/api/v1/ai/faces/list_grouped_faces?face_id=$bob")["grouped_faces"].asJsonArray.size())
            compose.onNodeWithContentDescription("Back").performClick()
            waitFor("2 photos") // the person page reloaded: the grouped face's photo joined Bob's
            compose.onAllNodesWithContentDescription("Add to album").assertCountEquals(0)
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick))[0].performClick()
            compose.runAppUntil { compose.onAllNodesWithContentDescription("Add to album").fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithContentDescription("Back").onLast().performClick() // the photo closes
            compose.runAppUntil { compose.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().size == 1 }
            compose.onNodeWithContentDescription("Back").performClick()
            waitFor("People (1)") // People reloaded too: the grouped face is no longer a person of its own
        }
    }

    @Test
    fun askingTheAssistantShowsItsAnswerAndTheMatchingPhotos() {
        LaunchedApp.grantPermissions()
        openAiTab("ask@example.com") { backup ->
            for (i in 1..5) backup.photo("beach$i.jpg", listOf("beach", "sea"), 1_700_000_000_000 + i)
            backup.photo("forest.jpg", listOf("tree"), 1_600_000_000_000)
        }.use {
            waitFor("Ask about your photos")
            compose.onNodeWithText("Ask about your photos").performTextInput("Find my beach photos")
            compose.onNodeWithContentDescription("Send").performClick()
            waitFor("Found 5 photos")
            // the results screen: the question asked, the matches counted, and no chat
            compose.onNodeWithText("View all 5").performScrollTo().performClick()
            compose.runAppUntil { compose.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Find my beach photos").assertExists()
            compose.onNodeWithText("Found 5 photos").assertExists()
        }
    }

    /** What the app's backup and AI uploads leave on the server, sent as they send it. */
    private class Backup(email: String) {
        private val http = OkHttpClient()
        private var token: String? = null
        init {
            token = call("/api/v1/authentication/Authenticate",
                json("""{"user":{"userName":"$email","password":"secret1"}}"""))["token"].asString
        }
        private val deviceId = call("/api/v1/users/GetFullUserInfo", null)["data"].asJsonObject["machines"]
            .asJsonArray[0].asJsonObject["deviceID"].asLong

        /** A photo backed up, with the labels the on-device model found; returns its file id. */
        fun photo(name: String, labels: List<String>, modified: Long): Long {
            val id = call("/api/v1/files/UploadFile", multipart(
                "fileDeviceID" to "$deviceId", "chunkOffset" to "0", "isLast" to "true", "fileSize" to "5",
                "path" to "/DCIM/$name", "fileModificationDate" to "$modified", "file" to "bytes"
            ))["file"].asJsonObject["id"].asLong
            call("/api/v1/ai/labels/upload_labels_and_text", json(
                """{"file_id":$id,"device_id":$deviceId,"labels":{"objects":${labels.map { "\"$it\"" }},"scenes":[]}}"""
            ))
            return id
        }

        /** A face found in a photo (with the vector the face model gave it), then named by the user. */
        fun face(fileId: Long, name: String?, vector: List<Float>) {
            call("/api/v1/ai/faces/upload_faces", multipart(
                "device_id" to "$deviceId", "file_id" to "$fileId", "face_count" to "1",
                "images_metadata.0.face_details" to """{"x":10,"y":10,"width":40,"height":40}""",
                "images_metadata.0.face_vector" to "$vector", "images_metadata.0.image" to "face"
            ))
            val faceId = call("/api/v1/ai/faces/list_faces", null)["faces"].asJsonArray
                .map { it.asJsonObject }.last()["id"].asLong
            if (name != null) call("/api/v1/ai/faces/update_face_info", json("""{"face_id":$faceId,"face_info":{"name":"$name"}}"""))
        }

        fun get(path: String) = call(path, null)

        private fun json(text: String) = text.toRequestBody("application/json".toMediaType())

        private fun multipart(vararg fields: Pair<String, String>): RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM).apply {
                for ((k, v) in fields) {
                    if (k == "file" || k.endsWith(".image")) addFormDataPart(k, "$k.jpg", v.toRequestBody())
                    else addFormDataPart(k, v)
                }
            }.build()

        private fun call(path: String, body: RequestBody?): JsonObject {
            val request = Request.Builder().url(LaunchedApp.server.url().trimEnd('/') + path)
                .apply { token?.let { header("Authorization", "Bearer $it") } }
                .apply { if (body != null) post(body) }.build()
            http.newCall(request).execute().use {
                val text = it.body!!.string()
                check(it.isSuccessful) { "$path: ${it.code} $text" }
                return JsonParser.parseString(text).asJsonObject
            }
        }
    }
}
