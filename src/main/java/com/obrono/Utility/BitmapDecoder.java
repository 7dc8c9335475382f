/*
 * Decodes images and video frames into bitmaps fitted to a requested size and rotated by the
 * stored orientation, and writes bitmaps out as JPEG files. A caller first calls setImagePath or
 * setVideoPath, which fill the dimension, orientation, URI and duration fields.
 * decodeBitmap(int,int) and getBitmapVideo then read that state, and both pass their decoded
 * bitmap through decodeBitmap(Bitmap,int,int) for scaling and rotation. Failures are logged, not
 * thrown, so callers get null or an unscaled bitmap back.
 */
package com.obrono.Utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.obrono.timeline.G9MediaDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapDecoder {
	public static final int ORIENTATION_ROTATE_90  = 90;
	public static final int ORIENTATION_ROTATE_270 = 270;
	
	private int 					mWidthImage;
	private int 					mHeightImage;
	private int 					mOrientationImage;
	private Context 				mContext;
	private Uri						mImageUri;
	private long					mVideoDuration;
	private MediaMetadataRetriever 	mMediaRetriever;
	
	private G9Log 					mLog;
	private G9MediaDetails			mMediaDetails;

	/**
	 * One MediaMetadataRetriever is built here and reused by every later setVideoPath call on this
	 * instance.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public BitmapDecoder(Context context){
		mContext 		= context;
		mLog 			= new G9Log();
		mMediaDetails 	= G9MediaDetails.getInstance(mContext);
		mMediaRetriever = new MediaMetadataRetriever();
	}
    
    public void setImagePath(String imgPath){
    	File mFile  = new File(imgPath);
    	mMediaDetails.setFile(mFile);
		 
		mWidthImage  		=  mMediaDetails.getWidthImage();
		mHeightImage 		=  mMediaDetails.getHeightImage();
		mOrientationImage 	=  mMediaDetails.getOrientation();
		mImageUri			=  Uri.parse("file://"+imgPath);
    }
    
    /**
     * The duration is in milliseconds. If the duration metadata is missing, parseLong fails and
     * the exception reaches the caller. Orientation is reset to 0 so that video frames are not
     * rotated by a value left from an earlier image.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void setVideoPath(String videoPath){
    	mMediaRetriever.setDataSource(videoPath);
    	mVideoDuration = Long.parseLong(mMediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    	mOrientationImage 	=  0;
    }
	
	/**
	 * Input smaller than the target on both sides is only rotated. Otherwise both sides are
	 * divided by the smaller of the two ratios, so one side matches the target and the other is at
	 * least as large. Example: 2000x1000 to 400x400 gives ratios 5 and 2.5, so 800x400. A 300x800
	 * input goes to 400x1066, because the && sends it to the scaling branch.
	 */
	public Bitmap decodeBitmap(Bitmap bitmapScaledSize,int width, int height){
        Bitmap bitmap = bitmapScaledSize;
		try{
			if (bitmapScaledSize.getWidth() < width && bitmapScaledSize.getHeight() < height){
				if (mOrientationImage != 0){
				    Matrix matrix = new Matrix();
				    matrix.postRotate(mOrientationImage);
				    bitmap = Bitmap.createBitmap(bitmapScaledSize, 0, 0, bitmapScaledSize.getWidth(), 
				           bitmapScaledSize.getHeight(), matrix, true);
				    bitmapScaledSize = bitmap;
				}
			} else{
				double ratio = Math.min((double) bitmapScaledSize.getWidth()/(width*1.0), 
						(double) bitmapScaledSize.getHeight()/(height*1.0));

			    int REQUIRED_SIZE_WIDTH1 = (int)((double) bitmapScaledSize.getWidth()/ratio);
			    int REQUIRED_SIZE_HEIGHT1 = (int)((double) bitmapScaledSize.getHeight()/ratio);

			    if (mOrientationImage !=0 ){
				    Matrix matrix = new Matrix();
				    matrix.postRotate(mOrientationImage);
				    // When rotating, the intermediate bitmap and the input are both recycled, so
				    // the caller must not touch the bitmap it passed in.
				    Bitmap bitmapScaledDimenation = Bitmap.createScaledBitmap(bitmapScaledSize, REQUIRED_SIZE_WIDTH1, REQUIRED_SIZE_HEIGHT1, true);
		            bitmap = Bitmap.createBitmap(bitmapScaledDimenation, 0, 0, REQUIRED_SIZE_WIDTH1, 
		            		REQUIRED_SIZE_HEIGHT1, matrix, true);
		            bitmapScaledDimenation.recycle();
		            bitmapScaledSize.recycle();
			    } else{
			    	bitmap = Bitmap.createScaledBitmap(bitmapScaledSize, REQUIRED_SIZE_WIDTH1, REQUIRED_SIZE_HEIGHT1, true);
			    }
			}
		} catch(Exception e){
			mLog.Log("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
			bitmap = bitmapScaledSize;
		} catch(OutOfMemoryError e){
			mLog.Log("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
			bitmap = bitmapScaledSize;
		}
		return bitmap;
	}

	/**
	 * Doubles a power-of-two sample size while halving again still meets both requested sides.
	 * Example: 4000x3000 for 800x600 gives scale 2, then 4, then stops because 500 < 800, so the
	 * decode is 1000x750. RGB_565 uses 2 bytes per pixel and has no alpha.
	 */
	private BitmapFactory.Options getBitmapOptions(int width, int height){
        int scale = 1;
        while (mWidthImage/scale/2 >= width && mHeightImage/scale/2 >= height){
            scale *=2;
        }
        
        BitmapFactory.Options optionsTmp = new BitmapFactory.Options ();
        BitmapFactory.Options options = new BitmapFactory.Options ();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = scale;
        return options;
	}
	
	/**
	 * Returns null on any failure. If the stream decode yields null, the inner call catches its
	 * own error and hands that null back.
	 */
	public Bitmap decodeBitmap(int width, int height){
        Bitmap bitmapScaledSize = null;
        Bitmap bitmap = null;
        InputStream in = null;
        try{
            BitmapFactory.Options options = getBitmapOptions(width, height);
            in = mContext.getContentResolver().openInputStream(mImageUri);
            bitmapScaledSize = BitmapFactory.decodeStream (
                    in, null, options);
           
            bitmap = decodeBitmap(bitmapScaledSize, width, height);		
        } catch(Exception e){
            mLog.Log("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
        } catch(OutOfMemoryError e){
            mLog.Log("BitmapDecoder :: OutOfMemoryError :: " +
            		"decodeBitmap :: " + e.getMessage());
        } finally{
            if (in != null){
                try { in.close(); } catch (Exception ignored) { }
            }
        }
        return bitmap;
	}
	
	/**
	 * duration is a fraction of the clip length. getFrameAtTime takes microseconds, so with 60000
	 * ms and 0.5 the request is 30000 × 1000 = 30,000,000. The cast to long truncates below a
	 * millisecond before the multiply.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public Bitmap getBitmapVideo(double duration, int width,int height){
		Bitmap bitmap = null;
		try{
			long specificDuration = (long) (mVideoDuration * duration) * 1000;
			bitmap = mMediaRetriever.getFrameAtTime(specificDuration);
			if (bitmap!=null){
				bitmap =decodeBitmap(bitmap, width, height);
			}
		}catch(Exception e){
			mLog.Log("BitmapDecoder :: getBitmapVideo :: " + e.getMessage());
		}
		return bitmap;
	}
	
	/**
	 * A null bitmap is a no-op. Any existing file is replaced. The bitmap is recycled in finally,
	 * so it is consumed even when writing fails.
	 */
	public void saveBitmap(String path , Bitmap bitmap, int quality){
		if (bitmap == null){
			return;
		}
		
		File fileImg = new File(path);
		if (fileImg.exists()){
			fileImg.delete();
		}
		
		FileOutputStream out = null;
		try {	
	        out = new FileOutputStream(fileImg);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
	        out.flush();
	        out.close();
		} catch (Exception e) {
			mLog.Log("BitmapDecoder :: saveBitmapToCacheFolder :: " +
					e.getMessage());
        } finally{
        	bitmap.recycle();
        	if (out != null){
        		try { out.close(); } catch (Exception ignored) { }
        	}
        }
	}
}
