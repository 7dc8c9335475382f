/*
 * Resolves which source to play for a media object passed in the intent, then runs it through an
 * ExoPlayerManager. The order of preference is a complete local copy, then a transcoded or direct
 * URL, then a download link fetched from the server. onCreate picks the source and initPlayback
 * builds the player, fetching a link first when no URL is known. The activity lifecycle callbacks
 * are forwarded to the manager. The manager reports back through ExoPlayerCustomListener, which
 * hides the progress view, closes the screen when playback ends, and on an error retries once with
 * the streamed version when the local file was the one playing.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.exoplayer.ExoPlayerManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.ExoPlayerCustomListener;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetDiscoverDownloadLinks_API;
import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.io.File;
import java.util.ArrayList;

/**
 * Also listens to the scrub bar, so dragging it shows a preview frame in a separate preview player
 * view.
 */
public class MediaPlayerActivity extends BaseFragmentActivity implements SeekBar.OnSeekBarChangeListener, ExoPlayerCustomListener {

    View progressView;
    private PreviewSeekBar seekBar;
    private PreviewSeekBarLayout seekBarLayout;
    /**
     * Source handed to the player. An empty value means initPlayback must ask the server for a
     * download link.
     */
    String videoURL = "";
    /**
     * Local path of the file in this app's storage. onPlaybackError compares it with videoURL to
     * tell whether the local copy was the one playing.
     */
    String fileLocalPath = "";
	/**
	 * Cleared after the first retry, so a second playback error closes the screen instead of
	 * looping.
	 */
	boolean shouldRetry = true;

    /**
     * Stays null until a source is known. For the server path it is set only when the response
     * arrives, which is why every callback checks for null.
     */
    private ExoPlayerManager exoPlayerManager;

    DiscoverActionManager mDiscoverActionManager;
    G9DiscoverObject mObjectToPlay;

    private final static int PICK_FILE_REQUEST_CODE = 0x02;


    /**
     * Chooses videoURL before calling initPlayback. The only exit that skips initPlayback is the
     * cold-storage branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_player_layout);
        mDiscoverActionManager = new DiscoverActionManager(MediaPlayerActivity.this);
        if(getIntent().hasExtra("mediaObject")){
            mObjectToPlay = (G9DiscoverObject) getIntent().getSerializableExtra("mediaObject");
        }


        // With no object in the intent, videoURL stays empty, so initPlayback goes down the
        // server-request path.
        if(mObjectToPlay == null){
            videoURL = "";
        }else {
            try {
                        fileLocalPath =  AppUtil.convertServerFilePathToLocalFilePath(mContext, mObjectToPlay.getFilePath(), true);
                        // Prefer the local copy when it is complete
                        File file = new File(fileLocalPath);
                        // The size must match exactly, so a partial copy is not played. For
                        // example, with 4 MB on disk out of an expected 10 MB, the code falls
                        // through to the remote sources.
                        boolean haveOffline = file.exists() && file.length() == mObjectToPlay.getFileSize();
                        if (haveOffline) {
                            videoURL = fileLocalPath;
                        } else if (mObjectToPlay.getFileTypeEnum() == Enumeration.FileType.Video) {
                            if (!AppUtil.isNullOrEmpty(mObjectToPlay.getTranscodedVideoSdURL())) {
                                videoURL = mObjectToPlay.getTranscodedVideoSdURL();
                            } else {
                                // A cold-storage video with no transcoded URL finishes the
                                // activity and returns before initPlayback, so no player or
                                // request is created.
                                if (!mObjectToPlay.getFileFlag().isColdStorage()) {
                                    if (!AppUtil.isNullOrEmpty(mObjectToPlay.getDownloadURL()))
                                        videoURL = mObjectToPlay.getDownloadURL();
                                } else {
                                    finish();
                                    return;
                                }
                            }
                        } else if (mObjectToPlay.getFileTypeEnum() == Enumeration.FileType.Music) {
                            // Music uses only the transcoded audio URL. If that is empty, the
                            // server lookup in initPlayback fills it in.
                            videoURL = mObjectToPlay.getTranscodedAudioURL();
                        }

                    }catch(Exception e)

                    {
                        // Whatever videoURL held before the exception is kept, and initPlayback
                        // still runs below.
                        e.printStackTrace();
                        mG9Log.Log("Failed to play the file");
                    }
        }
        // The activity's onStart runs after onCreate, so a manager created synchronously here is
        // started by that lifecycle callback.
        initPlayback();
    }

	/**
	 * Wires the views and shows the loading indicator. The indicator stays up until
	 * onShouldRemoveProgress hides it.
	 */
	private void initPlayback() {
		SimpleExoPlayerView simpleExoPlayerView = findViewById(R.id.player_view);
		progressView = findViewById(R.id.video_view_progress);
		SimpleExoPlayerView previewPlayerView = findViewById(R.id.previewPlayerView);

		seekBar = simpleExoPlayerView.findViewById(R.id.exo_progress);
		seekBarLayout = findViewById(R.id.previewSeekBarLayout);
		seekBarLayout.setTintColorResource(R.color.colorPrimary);
		seekBar.setOnSeekBarChangeListener(this);
		progressView.setVisibility(View.VISIBLE);


		if (AppUtil.isNullOrEmpty(videoURL)) {
			// No playable URL yet, ask the server for a download link
			ArrayList<G9DiscoverObject> list = new ArrayList<G9DiscoverObject>();
			list.add(mObjectToPlay);
			GetDiscoverDownloadLinks_API getDiscoverDownloadLinks_api = new GetDiscoverDownloadLinks_API(mContext);
			getDiscoverDownloadLinks_api.setHeaderParametersSDOrginal(list);

			getDiscoverDownloadLinks_api.setListener(new ResponseListener() {
				@Override
				public void onSuccessResponse(ServerResponse successResponse) {
					// If the response holds several objects, the last object's download URL wins.
					for (G9DiscoverObject discoverObject : (ArrayList<G9DiscoverObject>) successResponse.getData()) {
						videoURL = discoverObject.getDownloadURL();
					}

					// The prefix is removed before the existence check, so a link pointing at a
					// local file can be checked as a plain path.
					videoURL = AppUtil.removeFilePrefix(videoURL);
					File video = new File(videoURL);
					boolean playFile = video.exists();

					// Only a link that is not an existing file needs the network. With no
					// connection, the user is told and the screen is left.
					if (!playFile) {
						if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
							showToast(getString(R.string.general_NetworkError_msg));
							onBackPressed();
						}
					}

					// This response arrives after the activity's onStart has already run, so the
					// new manager is started explicitly here.
					exoPlayerManager = new ExoPlayerManager(MediaPlayerActivity.this, simpleExoPlayerView, previewPlayerView, seekBarLayout, videoURL);
					if (exoPlayerManager != null) {
						exoPlayerManager.onStart();
					}
				}

				@Override
				public void onFailedResponse(ServerResponse errorResponse) {
					// If the server returns no link, there is nothing to play, so the screen
					// closes.
					finish();
				}
			});
			getDiscoverDownloadLinks_api.sendRequest();
		} else {
			// No explicit start call here. The lifecycle onStart, or the onResume in the retry
			// path, drives this manager.
			exoPlayerManager = new ExoPlayerManager(MediaPlayerActivity.this, simpleExoPlayerView, previewPlayerView, seekBarLayout, videoURL);
		}
	}

    /**
     * Pauses and then stops the current manager. It is a no-op before a manager exists.
     */
    public void killPlayback() {
        if (exoPlayerManager != null) {
            exoPlayerManager.onPause();
            exoPlayerManager.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (exoPlayerManager != null) {
	        exoPlayerManager.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exoPlayerManager != null) {
	        exoPlayerManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exoPlayerManager != null) {
	        exoPlayerManager.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (exoPlayerManager != null) {
	        exoPlayerManager.onStop();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && exoPlayerManager != null) {
            // Turns the bar position into a fraction of its length. For example, progress 250 with
            // max 1000 previews at 0.25. Programmatic updates are ignored because fromUser is
            // false for them.
            float value = (float) progress / seekBar.getMax();
            exoPlayerManager.preview(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
		// The loading indicator is shown again while the player seeks, until the manager calls
		// onShouldRemoveProgress.
		progressView.setVisibility(View.VISIBLE);
	    if (exoPlayerManager != null) {
		    exoPlayerManager.stopPreview();
	    }
    }

    /**
     * Reaching the end of the media leaves the player screen.
     */
    @Override
    public void onMediaFinished() {
        onBackPressed();
    }

	/**
	 * The manager calls this once playback is ready, to hide the indicator shown in initPlayback
	 * and onStopTrackingTouch.
	 */
	@Override
	public void onShouldRemoveProgress() {
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void onPlaybackError(ExoPlaybackException error) {
		// A failing local copy gets one retry with the streamed version
		if (shouldRetry && fileLocalPath.equals(videoURL)){
			// The flag is cleared before switching, so an error from the streamed source falls
			// into the else branch.
			shouldRetry = false;
			if (mObjectToPlay.getFileTypeEnum() == Enumeration.FileType.Video) {
				videoURL = mObjectToPlay.getTranscodedVideoSdURL();
			} else if (mObjectToPlay.getFileTypeEnum() == Enumeration.FileType.Music) {
				videoURL = mObjectToPlay.getTranscodedAudioURL();
			}

			// The failing manager is stopped before initPlayback replaces it with a new one.
			if (exoPlayerManager != null) {
				exoPlayerManager.onStop();
			}
			// Rebuilding is delayed by 500 ms. onResume is then called directly so the new manager
			// receives a resume call.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initPlayback();
					onResume();
				}
			}, 500);
		} else {
			// Any error outside the single local-file retry shows a message and closes the screen.
			showToast(getString(R.string.failed_to_play_file));
			finish();
		}
	}

	@Override
	public void onPausedForBuffer() {
	}
}
