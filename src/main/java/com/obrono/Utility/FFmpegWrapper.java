/*
 * Runs a bundled ffmpeg binary as a child process to read a video's metadata, transcode it to a
 * smaller width and capture preview frames. The constructor copies the binary from assets into
 * app-private storage and makes it executable, and every public operation checks that readiness
 * flag first. Each public method begins by running ffmpeg with only an input, reading the text it
 * prints on stderr, and parsing duration, rotation, larger dimension, frame rate and creation time
 * into instance fields. The later steps then read those fields, which always hold the values from
 * the most recent probe.
 */
package com.obrono.Utility;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegWrapper {
	private Context mContext;

	/**
	 * Set only in the constructor. When it is false, the transcode and frame methods return
	 * ExecutableNotReady, and the two getters return -1 or null.
	 */
	private boolean mIsExecutableReady;
	
	/**
	 * Whole seconds from the Duration line; fractional seconds are dropped.
	 */
	private int mVideoDuration;
	/**
	 * Number of 90-degree turns, 0 to 3, taken from the rotate tag; each turn becomes one
	 * transpose=1 filter.
	 */
	private int mVideoOrientation;
	/**
	 * Larger of the two parsed dimensions, not necessarily the horizontal one, so a 1080x1920 clip
	 * stores 1920.
	 */
	private int mVideoFrameWidth;
	/**
	 * Frames per second from the video stream line; 0 is treated as not found.
	 */
	private double mVideoFrameRate;
	/**
	 * Null when there is no creation_time line or no matching timestamp on it.
	 */
	private String mVideoCreationTime;
	
	private G9SharedPreferences oSharedPreferences;

	
	/**
	 * Outcome codes shared by the public operations; Succes is the only success value.
	 */
	public static enum TranscoderErrors {
		Succes,
		ExecutableNotReady,
		ConversionFailed,
		IOError,
		GeneralError,
		DurationNotFound,
		ExtractingFramesFailed,
		InvalidParameters,
		InvalidMetadata,
		FrameWidthNotFound,
		VideoResLowSkipped,
		FrameRateNotFound,
		ProcessForceStopped
	}
	
	public FFmpegWrapper(Context context) {
		mContext = context;
		
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		// Copying the binary and running chmod happen synchronously here, so construction blocks
		// on file I/O and a child process.
		mIsExecutableReady = prepareFFmpegExecutable(mContext);
		
		mVideoDuration = 0;
		mVideoOrientation = 0;
		mVideoFrameWidth = 0;
		mVideoFrameRate = 0;
	}

	/**
	 * Returns true only when the chmod child exits 0. Any exception, such as a missing asset or a
	 * failed write, is swallowed and yields false.
	 */
	private boolean prepareFFmpegExecutable(Context context) {
		boolean result = false;

		try {
			InputStream in = null;
			
			int nFFmpegVer = 0;			
			// Asset ffmpeg_1 is used on API 21 and later, ffmpeg_0 below. The number is stored, so
			// a change in the chosen number forces a fresh copy.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Lollipop --> Ver.1
				nFFmpegVer = 1;
			}
			
			File outputFile = context.getFileStreamPath("ffmpeg");
			
			// Copies when the binary is absent or the stored version differs; otherwise the
			// existing file is reused.
			if (!outputFile.exists() // File does not exist
			||  nFFmpegVer != oSharedPreferences.getPreferences("FFmpegVer", 0))
			{
				in = context.getAssets().open("ffmpeg_" + nFFmpegVer);
				
				// Reads the asset into memory in 8 KB chunks, then writes it whole with
				// MODE_PRIVATE, replacing any earlier binary.
				ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int nRead;
				while ((nRead = in.read(chunk)) != -1) {
					oBytes.write(chunk, 0, nRead);
				}
				byte[] buffer = oBytes.toByteArray();
				in.close();
			
				FileOutputStream fou = context.openFileOutput("ffmpeg", Context.MODE_PRIVATE);
				fou.write(buffer);				
				fou.close();

				// The version is recorded only after the write succeeds, so a failed copy is
				// retried on the next construction.
				oSharedPreferences.setPreferences("FFmpegVer", nFFmpegVer);
			}
			
			outputFile = context.getFileStreamPath("ffmpeg");
			// Runs on every construction, even when nothing was copied, giving the owner read,
			// write and execute rights.
			Process process = Runtime.getRuntime().exec(
					new String[]{"chmod", "700", outputFile.getPath()}
			);
			
			int exitValue = process.waitFor();
			
			result = (exitValue == 0);
		} catch (IOException e) {
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Produces a copy scaled to nScaledFrameWidth pixels wide with the rotation applied. It is
	 * skipped when the probed larger dimension does not exceed that width.
	 */
	public TranscoderErrors vTranscodeVideo(String strSrcFilePath, String strDstFilePath, int nScaledFrameWidth) {
		Process process;
		TranscoderErrors result;
		
		if (!mIsExecutableReady) {
			result = TranscoderErrors.ExecutableNotReady;
		} else if (vGetVideoMetadata(strSrcFilePath) != TranscoderErrors.Succes) {
			result = TranscoderErrors.InvalidMetadata;		
		} else {
			try {
				File oDstFile = new File(strDstFilePath);
				// The old destination is removed before the size check, so even a
				// VideoResLowSkipped call leaves no file at strDstFilePath. ffmpeg is run without
				// -y, so an existing file would otherwise prompt for overwrite.
				oDstFile.delete();
				
				String strRotate = "";
				// Rotation 2 appends ",transpose=1,transpose=1". Because transposes follow the
				// scale, a 90-degree clip scaled to 640x360 comes out 360x640.
				for (int i = 0; i < mVideoOrientation; ++i) {
					strRotate += ",transpose=1";
				}
				
				// Equality also skips; for example, a 640-pixel larger dimension with
				// nScaledFrameWidth 640 returns VideoResLowSkipped.
				if (mVideoFrameWidth <= nScaledFrameWidth) {
					result = TranscoderErrors.VideoResLowSkipped;
				} else {
					// Above 30 fps the output is capped with -r 30; at or below 30 the source rate
					// is kept. The height is ow/a rounded down to even, so 640 wide at 16:9 gives
					// trunc(360/2)*2 = 360. Audio becomes 44100 Hz AAC, and -strict -2 permits
					// experimental codecs.
					if (mVideoFrameRate > 30) {
						process = Runtime.getRuntime().exec(
							new String[]{mContext.getFilesDir().getPath() + "/ffmpeg", "-i", strSrcFilePath, "-vf", "scale=" + String.valueOf(nScaledFrameWidth) + ":trunc(ow/a/2)*2" + strRotate,
								"-c:a", "aac", "-strict", "-2", "-ar", "44100", "-r", "30", "-loglevel", "quiet", strDstFilePath}				
						);
					} else {
						process = Runtime.getRuntime().exec(
								new String[]{mContext.getFilesDir().getPath() + "/ffmpeg", "-i", strSrcFilePath, "-vf", "scale=" + String.valueOf(nScaledFrameWidth) + ":trunc(ow/a/2)*2" + strRotate,
									"-c:a", "aac", "-strict", "-2", "-ar", "44100", "-loglevel", "quiet", strDstFilePath}				
							);						
					}
					// Blocks the caller until ffmpeg ends. Logging is quiet and output goes to the
					// file, so neither stream is read.
					int exitVal = process.waitFor();
					if (exitVal == 0) {
						result = TranscoderErrors.Succes;
					} else if (exitVal == 9) {
						result = TranscoderErrors.ProcessForceStopped;
					} else {
						result = TranscoderErrors.ConversionFailed;
					}
				}
			} catch (IOException e) {
				result = TranscoderErrors.IOError;
			} catch (InterruptedException e) {
				result = TranscoderErrors.GeneralError;
			}
		}
		
		return result;
	}
	
	/**
	 * Writes four stills, each 120 pixels high, from evenly spaced times to the first four paths.
	 * arrDstFilePaths must hold at least four entries.
	 */
	public TranscoderErrors vGetVideoFrames(String strSrcFilePath, List<String> arrDstFilePaths) {
		Process process;
		TranscoderErrors result;
		
		if (!mIsExecutableReady) {
			result = TranscoderErrors.ExecutableNotReady;
		} else {
			try {
				if (vGetVideoMetadata(strSrcFilePath) == TranscoderErrors.Succes) {
					int nFramesNr = 4;
					int nFrameTime = 0;
					// Holds the spacing in seconds between seeks. A 65-second clip gives 16, so
					// frames come from 0, 16, 32 and 48; clips under 4 seconds give 0 and take all
					// four frames from the start.
					int nFrameRate = mVideoDuration / nFramesNr;

					String strRotate = "";
					for (int i = 0; i < mVideoOrientation; ++i) {
						strRotate += ",transpose=1";
					}

					for (int i = 0; i <= nFramesNr-1; ++i) {
						// -ss before -i seeks the input before decoding. The width is derived from
						// the 120 height and the aspect ratio, rounded down to even, and the
						// rotation follows the scale.
						process = Runtime.getRuntime().exec(
							new String[]{mContext.getFilesDir().getPath() + "/ffmpeg", "-ss", String.valueOf(nFrameTime), "-i", strSrcFilePath, "-frames:v", "1", "-vf", "scale=trunc(oh*a/2)*2:" + 120 + strRotate,
									"-loglevel", "quiet", arrDstFilePaths.get(i)}				
							);

						int exitValue = process.waitFor();
						nFrameTime += nFrameRate;

						// The first failure returns at once, leaving frames already written in
						// place.
						if (exitValue != 0)
							return TranscoderErrors.ExtractingFramesFailed;

					}

					result = TranscoderErrors.Succes;
				}
				else
					result = TranscoderErrors.InvalidMetadata;
			} catch (IOException e) {
				result = TranscoderErrors.IOError;
			} catch (InterruptedException e) {
				result = TranscoderErrors.GeneralError;
			}
		}

		return result;
	}
	
	/**
	 * Fields are set in order: duration, orientation, width, frame rate, then creation time. An
	 * early failure leaves the later fields holding the previous probe's values.
	 */
	private TranscoderErrors vGetVideoMetadata(String strSrcVideoFilePath) {
		Process process;
		TranscoderErrors result;
		
		if (!mIsExecutableReady) {
			result = TranscoderErrors.ExecutableNotReady;
		} else {
			try {
				process = Runtime.getRuntime().exec(
					new String[]{mContext.getFilesDir().getPath() + "/ffmpeg", "-i", strSrcVideoFilePath}				
				);

                // stderr is drained fully before waitFor so the child cannot stall on a full pipe;
                // stdout is never read.
                InputStreamReader isr = new InputStreamReader(process.getErrorStream());
                BufferedReader br = new BufferedReader(isr);

                char[] sbuffer = new char[5000];
                StringBuffer oStringBuffer = new StringBuffer();

                int read;

                while ((read = br.read(sbuffer)) > 0) {
                    oStringBuffer.append(sbuffer, 0, read);
                }
                br.close();

                // The exit value is ignored; success depends only on what the parsers find in the
                // text.
                process.waitFor();
                
                String strCmdOutput = oStringBuffer.toString();
                
                int nDuration = vParseVideoDuration(strCmdOutput);
                if (nDuration == -1) {
                	result = TranscoderErrors.DurationNotFound;
                } else {
                	mVideoDuration = nDuration;
                	mVideoOrientation = vParseVideoOrientation(strCmdOutput);
                	
                	int nWidth = vParseVideoFrameWidth(strCmdOutput);
                	if (nWidth == -1) {
                    	result = TranscoderErrors.FrameWidthNotFound;                		
                	} else {
                		mVideoFrameWidth = nWidth; 
                		
                    	double dFrameRate = vParseVideoFrameRate(strCmdOutput);
                    	if (dFrameRate == 0) {
                        	result = TranscoderErrors.FrameRateNotFound;                		
                    	} else {
                    		mVideoFrameRate = dFrameRate;
                    		
                    		mVideoCreationTime = vParseVideoCreationTime(strCmdOutput);
                    		
                    		result = TranscoderErrors.Succes;
                    	}
                	}
                }
			} catch (IOException e) {
				result = TranscoderErrors.IOError;
			} catch (InterruptedException e) {
				result = TranscoderErrors.GeneralError;
			}
		}
		
		return result;
	}
	
	private int vParseVideoDuration(String strCmdOutput) {
		String strResult = "";
		int nDurationInSeconds = -1;
		
		// Returns -1 without a Duration tag, but 0 when the tag exists and no h:m:s follows on
		// that line.
		int nDuration = strCmdOutput.indexOf("Duration:");
		if (nDuration != -1) {
			String[] oStringData = strCmdOutput.substring(nDuration).split("\n|\r");
			String strDuration = oStringData[0];
			
			nDurationInSeconds = 0;
			
			Pattern oPattern = Pattern.compile("[0-9]+:[0-9]+:[0-9]+");
	        Matcher oMatcher = oPattern.matcher(strDuration);

	        if (oMatcher.find()) {
	            strResult = oMatcher.group();

	            // hours:minutes:seconds, each part worth 60 of the next
	            String[] oResult = (strResult.split(":"));
	            // Folds the parts left to right: "Duration: 00:01:05.32" matches 00:01:05 and
	            // gives ((0*60)+1)*60+5 = 65.
	            for (int i = 1; i <= oResult.length; ++i) {
	            	nDurationInSeconds = nDurationInSeconds * 60 + Integer.valueOf(oResult[i - 1]);
	            }		
	        }
		}
		
		return nDurationInSeconds;
	}
	
	private int vParseVideoOrientation(String strCmdOutput) {
		int nOrientationTag;
		
		// Uses the first "rotate" anywhere in the output and the first number on that line. Only
		// 90, 180 and 270 map to 1, 2 and 3; anything else maps to 0.
		nOrientationTag = strCmdOutput.indexOf("rotate");
		if (nOrientationTag != -1) {
			String[] oStringData = strCmdOutput.substring(nOrientationTag).split("\n|\r");
			String strAngle = oStringData[0];
			
			Pattern oPattern = Pattern.compile("[0-9]+");
	        Matcher oMatcher = oPattern.matcher(strAngle);

	        if (oMatcher.find()) {
	        	switch (Integer.valueOf(oMatcher.group())) {
	        		case 90:
	        			nOrientationTag = 1;
	        			break;

	        		case 180:
	        			nOrientationTag = 2;
	        			break;

	        		case 270:
	        			nOrientationTag = 3;
	        			break;

	        		default:
	        			nOrientationTag = 0;
	        			break;
	        	}
	        } else {
	        	nOrientationTag = 0;
	        }
		}
		else {
			nOrientationTag = 0;
		}
		
		return nOrientationTag;
	}
	
	private int vParseVideoFrameWidth(String strCmdOutput) {
		int nLargerDimension = -1;
		
		int nVideoInfoTag = -1;
		
		// Finds the first stream line of input 0 that is video; indexOf of the matched text gives
		// where that line starts for slicing.
		Pattern oPattern = Pattern.compile("#0:.*Video:");
        Matcher oMatcher = oPattern.matcher(strCmdOutput);
        if (oMatcher.find()) {
        	nVideoInfoTag = strCmdOutput.indexOf(oMatcher.group());
        }
		
		if (nVideoInfoTag != -1) {
			String[] oStringData = strCmdOutput.substring(nVideoInfoTag).split("\n|\r");
			String strVideoDimensions = oStringData[0];
			String strDimensions = "";
			
			// Takes the first token of 2 to 4 digits, x, then 2 to 4 digits; 1920x1080 returns
			// 1920. Returns -1 when no token is found.
			oPattern = Pattern.compile("[0-9]{2,4}x[0-9]{2,4}");
			oMatcher = oPattern.matcher(strVideoDimensions);

	        if (oMatcher.find())
	        	strDimensions = oMatcher.group();
	        
	        if (strDimensions != null && strDimensions.length() != 0) {
	        	String[] oNumbersArray = strDimensions.split("x");
	        	
	        	nLargerDimension = 0;
		        for (int i = 0; i < oNumbersArray.length; i++) {
		        	int nDimension = Integer.valueOf(oNumbersArray[i]);
		        	if (nDimension > nLargerDimension) {
		        		nLargerDimension = nDimension;
		        	}
				}
	        }
		}
		
		return nLargerDimension;
	}
	
	private double vParseVideoFrameRate(String strCmdOutput) {
		double nFrameRate;
		
		int nVideoInfoTag = -1;
		
		Pattern oPattern = Pattern.compile("#0:.*Video:");
        Matcher oMatcher = oPattern.matcher(strCmdOutput);
        if (oMatcher.find()) {
        	nVideoInfoTag = strCmdOutput.indexOf(oMatcher.group());
        }
		
		if (nVideoInfoTag != -1) {
			String[] oStringData = strCmdOutput.substring(nVideoInfoTag).split("\n|\r");
			String strVideoDimensions = oStringData[0];
			String strFrameRate = "";
			
			// Matches a number, whitespace, then "fps", so "29.97 fps" gives 29.97. Every miss or
			// parse error returns 0.
			oPattern = Pattern.compile("[0-9]*\\.?[0-9]+[ \t]+fps");
			oMatcher = oPattern.matcher(strVideoDimensions);

	        if (oMatcher.find())
	        	strFrameRate = oMatcher.group();
	        
	        if (strFrameRate != null && strFrameRate.length() != 0) {
	        	String[] oNumbersArray = strFrameRate.split("\\s+");
	        	
	        	if (oNumbersArray.length < 1)
	        		nFrameRate = 0;
	        	else {
	        		try {
	        			nFrameRate = Double.valueOf(oNumbersArray[0]);
	        		} catch (NumberFormatException e) {
	        			nFrameRate = 0;
	        		}
	        	}
	        	
	        } else {
	        	nFrameRate = 0;
	        }
		} else {
			nFrameRate = 0;
		}
		
		return nFrameRate;
	}
	
	private String vParseVideoCreationTime(String strCmdOutput) {
		String strCreationTime = "";
		
		int nCreationTimeTag;
		
		nCreationTimeTag = strCmdOutput.indexOf("creation_time");
		if (nCreationTimeTag != -1) {
			String[] oStringData = strCmdOutput.substring(nCreationTimeTag).split("\n|\r");
			String strDate = oStringData[0];
			
			// Expects a dash-separated date, whitespace, then h:m:s. Any other separator between
			// date and time fails to match and yields null.
			Pattern oPattern = Pattern.compile("[0-9]+-[0-9]+-[0-9]+[ \t]+[0-9]+:[0-9]+:[0-9]+");
	        Matcher oMatcher = oPattern.matcher(strDate);

	        if (oMatcher.find()) {
	        	strCreationTime = oMatcher.group();
	        }
	        
	        if (strCreationTime == null || strCreationTime.length() == 0) {
	        	strCreationTime = null;
	        }
		} else {
			strCreationTime = null;
		}
		
		return strCreationTime;
	}
	
	/**
	 * Probes the file again on every call; returns -1 on any probe failure.
	 */
	public int GetVideoDuration(String strVideoPath) {
		if (vGetVideoMetadata(strVideoPath) != TranscoderErrors.Succes)
			return -1;
	
		return mVideoDuration;
	}

	/**
	 * Probes again on every call; returns null when probing fails or no timestamp was found.
	 */
	public String GetVideoCreationTime(String strVideoPath) {
		if (vGetVideoMetadata(strVideoPath) != TranscoderErrors.Succes)
			return null;
	
		return mVideoCreationTime;
	}
}
