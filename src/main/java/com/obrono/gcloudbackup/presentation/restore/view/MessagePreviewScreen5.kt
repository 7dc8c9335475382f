package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.restore.model.MessagePreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.MessageThread
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil

/**
 * Body of a padded scaffold slot: a column whose weighted box shows the current load state,
 * followed by a bottom bar that appears only once threads have loaded. It reads UI state and the
 * search query through their State holders, so each invocation sees current values.
 */
internal class MessagePreviewScreen5(
    private val filteredThreads: List<MessageThread>,
    private val viewModel: MessagePreviewViewModel,
    private val navController: NavController,
    private val uiStateDelegate: State<MessagePreviewUiState>,
    private val searchQueryDelegate: MutableState<String>,
    private val context: Context,
    private val smsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val fileId: Long
) : (PaddingValues, Composer, Int) -> Unit {

    override fun invoke(
        paddingValues: PaddingValues,
        composer: Composer,
        changed: Int
    ) {
        var changed = changed
        sourceInformation(
            composer,
            "C318@14909L5382:MessagePreviewScreen.kt#nwhv9t"
        )
        // When the caller passed no change info for paddingValues, ask the composer: 4 marks it as
        // changed, 2 as unchanged.
        if (changed and 6 == 0) {
            changed = changed or if (composer.changed(paddingValues)) 4 else 2
        }
        // Skip only when paddingValues is known to be unchanged and the composer allows skipping.
        // The other inputs are held as fields, so they do not force this body to rerun.
        if (changed and 19 == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1975332265,
                changed,
                -1,
                "com.obrono.gcloudbackup.presentation.restore.view.MessagePreviewScreen.<anonymous> (MessagePreviewScreen.kt:318)"
            )
        }
        // Padding is applied to the column, so the box and bottom bar stay clear of the scaffold's
        // own bars.
        val columnModifier = Modifier.fillMaxSize().padding(paddingValues)
        sourceInformationMarkerStart(
            composer,
            1341605231,
            "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo"
        )
        val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        sourceInformationMarkerStart(
            composer,
            -1159599143,
            "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh"
        )
        val columnKeyHash = composer.compositeKeyHashCode.hashCode()
        val columnLocalMap = composer.currentCompositionLocalMap
        val materializedColumnModifier = composer.materializeModifier(columnModifier)
        val columnConstructor = ComposeUiNode.Constructor
        sourceInformationMarkerStart(
            composer,
            -553112988,
            "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp"
        )
        // Nodes can only be inserted through a real applier.
        if (composer.applier !is Applier<*>) {
            invalidApplier()
        }
        composer.startReusableNode()
        // The node is created on first composition and reused on recomposition, so the updater
        // below runs against the same node.
        if (composer.inserting) {
            composer.createNode(columnConstructor)
        } else {
            composer.useNode()
        }
        val columnUpdater = Updater<ComposeUiNode>(composer)
        // Each set applies only when its value differs from the one last stored, so unchanged
        // modifier and policy leave the node untouched.
        columnUpdater.set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
        columnUpdater.set(columnLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
        columnUpdater.set(columnKeyHash, ComposeUiNode.SetCompositeKeyHash)
        columnUpdater.set(materializedColumnModifier, ComposeUiNode.SetModifier)
        sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
        val columnScope: ColumnScope = ColumnScopeInstance
        sourceInformationMarkerStart(
            composer,
            -369550388,
            "C324@15084L2966:MessagePreviewScreen.kt#nwhv9t"
        )
        // The content box takes all height left above the bottom bar
        val boxModifier = with(columnScope) { Modifier.weight(1.0f) }
        sourceInformationMarkerStart(
            composer,
            1042775818,
            "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo"
        )
        val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
        sourceInformationMarkerStart(
            composer,
            -1159599143,
            "CC(Layout)P(!1,2)80@3267L27,83@3433L360:Layout.kt#80mrfh"
        )
        val boxKeyHash = composer.compositeKeyHashCode.hashCode()
        val boxLocalMap = composer.currentCompositionLocalMap
        val materializedBoxModifier = composer.materializeModifier(boxModifier)
        val boxConstructor = ComposeUiNode.Constructor
        sourceInformationMarkerStart(
            composer,
            -553112988,
            "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp"
        )
        if (composer.applier !is Applier<*>) {
            invalidApplier()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(boxConstructor)
        } else {
            composer.useNode()
        }
        val boxUpdater = Updater<ComposeUiNode>(composer)
        boxUpdater.set(boxPolicy, ComposeUiNode.SetMeasurePolicy)
        boxUpdater.set(boxLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
        boxUpdater.set(boxKeyHash, ComposeUiNode.SetCompositeKeyHash)
        boxUpdater.set(materializedBoxModifier, ComposeUiNode.SetModifier)
        sourceInformationMarkerStart(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
        sourceInformationMarkerStart(composer, -482606042, "C:MessagePreviewScreen.kt#nwhv9t")
        // Each branch opens its own replace group with a distinct key, so switching state discards
        // the slots of the previous branch instead of reusing them.
        when (val loadState = uiStateDelegate.value.loadState) {
            is MessagePreviewLoadState.Idle -> {
                // Idle draws nothing but still opens and closes a group, keeping the start/end
                // pairs balanced.
                composer.startReplaceGroup(-482595317)
                composer.endReplaceGroup()
            }
            is MessagePreviewLoadState.Downloading -> {
                composer.startReplaceGroup(-482450547)
                sourceInformation(composer, "333@15484L52,332@15433L188")
                LoadingView(
                    stringResource(R.string.message_preview_downloading, composer, 0),
                    loadState.progress,
                    0,
                    0,
                    composer,
                    0,
                    12
                )
                composer.endReplaceGroup()
            }
            is MessagePreviewLoadState.Parsing -> {
                composer.startReplaceGroup(-482156450)
                sourceInformation(composer, "339@15779L48,338@15728L235")
                val parsingText = stringResource(R.string.message_preview_parsing, composer, 0)
                // Parsing shows a current/total count with no fractional progress, while
                // Downloading shows progress instead.
                LoadingView(parsingText, null, loadState.current, loadState.total, composer, 0, 2)
                composer.endReplaceGroup()
            }
            is MessagePreviewLoadState.Success -> {
                composer.startReplaceGroup(-481772887)
                sourceInformation(composer, "")
                // Order matters: no threads at all shows the empty state even when a query is
                // typed. The no-results view needs both an empty filter result and a non-empty
                // query.
                if (uiStateDelegate.value.messageThreads.isEmpty()) {
                    composer.startReplaceGroup(-481760239)
                    sourceInformation(composer, "346@16138L16")
                    EmptyStateView(composer, 0)
                    composer.endReplaceGroup()
                } else if (filteredThreads.isEmpty() && searchQueryDelegate.value.isNotEmpty()) {
                    composer.startReplaceGroup(-481621669)
                    sourceInformation(composer, "349@16324L53")
                    MessageNoSearchResultsView(searchQueryDelegate.value, composer, 0)
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-481422804)
                    sourceInformation(
                        composer,
                        "358@16949L199,362@17202L297,368@17559L119,351@16439L1269"
                    )
                    // All values are read fresh from state on each pass rather than captured in
                    // the remembered lambdas.
                    val messageThreads = uiStateDelegate.value.messageThreads
                    val fileInfo = formatFileInfo(
                        uiStateDelegate.value.fileName,
                        uiStateDelegate.value.fileSize
                    )
                    val searchQuery = searchQueryDelegate.value
                    val selectionMode = uiStateDelegate.value.isSelectionMode
                    val selectedThreadIndices = uiStateDelegate.value.selectedThreadIndices

                    composer.startReplaceGroup(2062696368)
                    sourceInformation(composer, "CC(remember):MessagePreviewScreen.kt#9igjgp")
                    // The click lambda is rebuilt only when the viewModel or navController
                    // instance changes. Composer.Empty marks the first composition.
                    val threadClickInvalid =
                        composer.changedInstance(viewModel) or composer.changedInstance(navController)
                    var threadClickAction = composer.rememberedValue()
                    if (threadClickInvalid || threadClickAction === Composer.Empty) {
                        // The thread is stored in the viewModel before navigating, so the detail
                        // screen can find it there.
                        threadClickAction = { thread: MessageThread ->
                            viewModel.selectThread(thread)
                            navController.navigate(Screen.MessageThreadDetail)
                        }
                        composer.updateRememberedValue(threadClickAction)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onThreadClick = threadClickAction as (MessageThread) -> Unit
                    composer.endReplaceGroup()

                    composer.startReplaceGroup(2062704562)
                    sourceInformation(composer, "CC(remember):MessagePreviewScreen.kt#9igjgp")
                    // This is keyed on the State holder, not its value. The lambda reads uiState
                    // at press time, so it does not need rebuilding when the state changes.
                    val longPressInvalid =
                        composer.changed(uiStateDelegate) or composer.changedInstance(viewModel)
                    var longPressAction = composer.rememberedValue()
                    if (longPressInvalid || longPressAction === Composer.Empty) {
                        longPressAction = { index: Int ->
                            selectThreadFromLongPress(viewModel, uiStateDelegate, index)
                        }
                        composer.updateRememberedValue(longPressAction)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onThreadLongPress = longPressAction as (Int) -> Unit
                    composer.endReplaceGroup()

                    composer.startReplaceGroup(2062715808)
                    sourceInformation(composer, "CC(remember):MessagePreviewScreen.kt#9igjgp")
                    val toggleInvalid = composer.changedInstance(viewModel)
                    var toggleAction = composer.rememberedValue()
                    if (toggleInvalid || toggleAction === Composer.Empty) {
                        toggleAction = { index: Int ->
                            viewModel.toggleThreadSelection(index)
                        }
                        composer.updateRememberedValue(toggleAction)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onToggleSelection = toggleAction as (Int) -> Unit
                    composer.endReplaceGroup()

                    // Both the filtered list and the full list are passed.
                    MessageListView(
                        filteredThreads,
                        messageThreads,
                        fileInfo,
                        searchQuery,
                        selectionMode,
                        selectedThreadIndices,
                        onThreadClick,
                        onThreadLongPress,
                        onToggleSelection,
                        composer,
                        0
                    )
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            is MessagePreviewLoadState.Error -> {
                composer.startReplaceGroup(-480064756)
                sourceInformation(composer, "377@17945L25,375@17839L157")
                val message = loadState.message
                composer.startReplaceGroup(2062728066)
                sourceInformation(composer, "CC(remember):MessagePreviewScreen.kt#9igjgp")
                // Retry is rebuilt only when the viewModel instance changes.
                val retryInvalid = composer.changedInstance(viewModel)
                var retryAction = composer.rememberedValue()
                if (retryInvalid || retryAction === Composer.Empty) {
                    retryAction = {
                        viewModel.retryLoad()
                    }
                    composer.updateRememberedValue(retryAction)
                }
                @Suppress("UNCHECKED_CAST")
                val onRetry = retryAction as () -> Unit
                composer.endReplaceGroup()
                ErrorView(message, onRetry, composer, 0)
                composer.endReplaceGroup()
            }
        }
        // These ends mirror the box's starts in reverse: the two content markers, then the node,
        // then the Box, Layout and ReusableComposeNode markers. An unbalanced end corrupts the
        // slot table.
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        composer.endNode()
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        // The bottom area sits in its own group, so showing or hiding it does not shift the slots
        // around it.
        composer.startReplaceGroup(-704562657)
        sourceInformation(
            composer,
            "387@18370L11,389@18455L1410,385@18263L1602,418@20014L29,420@20149L100"
        )
        // The bottom bar and banner are only shown once threads have loaded
        if (uiStateDelegate.value.loadState is MessagePreviewLoadState.Success &&
            uiStateDelegate.value.messageThreads.isNotEmpty()
        ) {
            // The bar content is remembered under a fixed key, so the same lambda instance is
            // reused across recompositions.
            @Suppress("UNCHECKED_CAST")
            Surface(
                Modifier.fillMaxWidth(),
                null,
                MaterialTheme.colorScheme.background,
                0L,
                0.0f,
                0.dp,
                null,
                rememberComposableLambda(
                    715487275,
                    true,
                    MessagePreviewScreen512(
                        viewModel,
                        context,
                        smsPermissionLauncher,
                        interstitialAdUtil,
                        fileId,
                        uiStateDelegate
                    ),
                    composer,
                    54
                ) as (Composer, Int) -> Unit,
                composer,
                12779526,
                90
            )
            // The ad flag is collected only while the bottom bar is shown, and collection pauses
            // when the lifecycle drops below STARTED. Reading it here recomposes this body when
            // the flag changes.
            if (shouldShowAds(
                    AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle(
                        null,
                        null,
                        null,
                        composer,
                        0,
                        7
                    )
                )
            ) {
                StyledBottomBanner(
                    Modifier.fillMaxWidth(),
                    null,
                    composer,
                    6,
                    2
                )
            }
        }
        composer.endReplaceGroup()
        // These close the column's content markers, its node, and then its Column, Layout and
        // ReusableComposeNode markers, matching the order they were opened.
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        composer.endNode()
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        // This pairs with the traceEventStart above; both are guarded by the same check.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    private companion object {
        // A long press enters selection mode first, then toggles the pressed thread
        fun selectThreadFromLongPress(
            viewModel: MessagePreviewViewModel,
            uiState: State<MessagePreviewUiState>,
            index: Int
        ): Unit {
            // Selection mode is switched only when it is off, so a long press while selecting just
            // toggles the pressed thread.
            if (!uiState.value.isSelectionMode) {
                viewModel.toggleSelectionMode()
            }
            viewModel.toggleThreadSelection(index)
            return Unit
        }

        /**
         * Reading value during composition subscribes the caller to later changes of the flag.
         */
        fun shouldShowAds(state: State<Boolean>): Boolean {
            return state.value
        }
    }
}
