/*
 * Chooses which list fills the pull-to-refresh Box of the shared-links screen. When opened links
 * exist, the tab index picks the user's own shared links (0) or the opened items shared with them
 * (1). Otherwise the user's own links are shown and the index is ignored. A copy tap puts a share
 * URL on the clipboard and shows a toast. A deactivate tap acts only by writing the link id and
 * type into shared state and raising a confirmation flag for whatever observes those states.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinksUiState

internal class SharedLinksPullRefreshContent(
    private val listState: LazyListState,
    private val navController: NavController,
    private val context: Context,
    private val hasOpenedLinks: State<Boolean>,
    private val selectedTabIndex: MutableIntState,
    private val uiState: State<SharedLinksUiState>,
    private val linkToDeactivate: MutableState<Long?>,
    private val linkTypeToDeactivate: MutableState<SharedItemType?>,
    private val showDeactivateConfirmation: MutableState<Boolean>,
    private val openedLinks: State<List<OpenedSharedItemEntity>>,
) {
    @Composable
    fun BoxScope.invoke() {
        (
            when {
                // hasOpenedLinks is read as State, so a change recomposes this block and switches
                // between the tabbed and single-list layouts.
                hasOpenedLinks.value -> {
                    // An index other than 0 or 1 falls through to else, which draws nothing in the
                    // Box.
                    when (selectedTabIndex.intValue) {
                        0 ->
                            {
                                // The copy callback is remembered with context as its key, and the
                                // deactivate callback with no key, so both lambdas keep their
                                // identity across recompositions. The deactivate callback needs no
                                // key because it only touches this instance's MutableState
                                // properties, which never change.
                                SharedByMeContent(
                                    uiState = uiState.value,
                                    listState = listState,
                                    navController = navController,
                                    context = context,
                                    onCopy =
                                        remember(context) {
                                            { token, shareUrlPath ->
                                                copyToClipboard(context, "https://www.share-host.example/$shareUrlPath/$token")
                                                // The copied text is the share host followed by
                                                // shareUrlPath and token, so a path of "folder" and
                                                // a token of "abc" end in "/folder/abc".
                                                Toast.makeText(context, context.getString(R.string.shared_links_copied), Toast.LENGTH_SHORT).show()
                                            }
                                        },
                                    onDeactivate =
                                        remember {
                                            { id, itemType ->
                                                linkToDeactivate.value = id
                                                // The id and type are written before the flag is
                                                // set, so the pending link is already recorded when
                                                // the confirmation flag becomes true.
                                                linkTypeToDeactivate.value = itemType
                                                showDeactivateConfirmation.value = true
                                            }
                                        },
                                )
                            }

                        1 ->
                            {
                                // This list gets neither copy nor deactivate callbacks, so those
                                // actions exist only for the user's own links.
                                SharedWithMeContent(
                                    openedItems = openedLinks.value,
                                    navController = navController,
                                    context = context,
                                )
                            }

                        else -> {}
                    }
                }

                else -> {
                    // Without opened links there is no second list to choose, so this shows the
                    // index-0 content whatever selectedTabIndex holds, with the same callbacks.
                    SharedByMeContent(
                        uiState = uiState.value,
                        listState = listState,
                        navController = navController,
                        context = context,
                        onCopy =
                            remember(context) {
                                { token, shareUrlPath ->
                                    copyToClipboard(context, "https://www.share-host.example/$shareUrlPath/$token")
                                    Toast.makeText(context, context.getString(R.string.shared_links_copied), Toast.LENGTH_SHORT).show()
                                }
                            },
                        onDeactivate =
                            remember {
                                { id, itemType ->
                                    linkToDeactivate.value = id
                                    linkTypeToDeactivate.value = itemType
                                    showDeactivateConfirmation.value = true
                                }
                            },
                    )
                }
            }
        )
    }
}
