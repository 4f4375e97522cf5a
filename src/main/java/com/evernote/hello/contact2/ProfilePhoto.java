package com.evernote.hello.contact2;

import android.graphics.Bitmap;
import android.util.Log;

import com.evernote.sdk.util.BitmapUtils;
import com.evernote.sdk.util.StringUtils;

/**
 * Domain class for a profile picture: its url, the social network it
 * comes from and its picture type, and loading it as a watermarked bitmap.
 *
 */
public class ProfilePhoto {

	private final static String TAG = ProfilePhoto.class.getSimpleName();

	private final boolean isDefault;
    private final PictureType pictureType;
    private final ContactSource socialNetwork;
    /**
     * The only mutable field; setUrl changes what isUrlBlank, isPictureLoadable and loadBitmap
     * see.
     */
    private String url;

    /**
     * Placeholder photo with no url, marked default, of type NULL_PICTURE.
     */
    public ProfilePhoto() {
		this(null, true, null, PictureType.NULL_PICTURE);
    }

    public ProfilePhoto(String url, boolean isDefault, ContactSource socialNetwork, PictureType pictureType) {
    	this.url = url;
    	this.isDefault = isDefault;
        this.socialNetwork = socialNetwork;
		this.pictureType = pictureType;
    }

    public final void setUrl(String url) {
    	this.url = url;
    }
    
    public final String getUrl() {
		return this.url;
	}

	public final boolean isDefault() {
		return this.isDefault;
	}

	public final ContactSource getSocialNetwork() {
		return this.socialNetwork;
	}

    public final boolean isUrlBlank() {
    	return StringUtils.isBlank(this.url);
    }

    public final boolean hasUrl() {
    	return !isUrlBlank();
    }

	/**
	 * Delegates to the picture type, which judges the current url.
	 */
	public final boolean isPictureLoadable() {
		return this.pictureType.isLoadable(url);
	}

	public final PictureType getPictureType() {
		return this.pictureType;
	}

	/**
	 * Loads the picture as a bitmap. Unless it is a default picture,
	 * it is watermarked with the social network's watermark.
	 * 
	 * @return bitmap picture or null, if it couldn't be loaded
	 */
    public final Bitmap loadBitmap() {
        // Returns null for a blank url, a failed load or any exception; exceptions are logged, not
        // thrown.
        Bitmap result = null;
    	try {
    		if (!isUrlBlank()) {
	    		result = pictureType.loadBitmap(url);
	    		// The watermark is applied only to a loaded, non-default picture whose network is
	    		// known and supplies a watermark.
	    		if (result != null && !isDefault && socialNetwork != null) {
	    			Bitmap watermark = socialNetwork.getWatermark();
					if(watermark != null) {
						result = BitmapUtils.watermark(result, watermark);
					}
	    		}
    		}
        } catch(Exception e) {
        	Log.e(TAG, "Could not load profile picture", e);
        }
        return result;
    }
}
