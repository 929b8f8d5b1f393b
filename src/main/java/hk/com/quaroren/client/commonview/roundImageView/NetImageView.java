/*
 * Shows an image fetched by URL through the Universal Image Loader singleton and fades it in over
 * one second. url holds the most recently requested address, and lastUrl holds the one whose
 * bitmap is actually displayed. The load callback compares both, so a late result for an older
 * request is dropped.
 */
package hk.com.quaroren.client.commonview.roundImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hk.com.quaroren.client.commonlib.StringUtil;

public class NetImageView extends ImageView {
	private String url;
	
	private AlphaAnimation animation;
	private String lastUrl;
	
	public NetImageView(Context context) {
		super(context);
		init();
	}

	public NetImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public NetImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		animation=new AlphaAnimation(0.0f,1.0f);
		animation.setDuration(1000);
	}

	
	public void setImageUrl(String url){
		if(StringUtil.isEmpty(url)){
			return;
		}else{
			// A request is skipped only when it is both current and already displayed, so
			// repeating a URL that is still loading starts another load.
			if(!url.equals(this.url)||!url.equals(lastUrl)){
				this.url = url;
			}else{
				return;
			}
		}
		if(!url.equals(lastUrl)){
			setImageBitmap(null);
			lastUrl = null;
		}
		this.clearAnimation();
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String url, View ImageView,
					Bitmap bitmap) {
				// Callbacks from an earlier setImageUrl are ignored, and a duplicate completion
				// does not replay the fade.
				if(url.equals(NetImageView.this.url)){
					if(!url.equals(lastUrl)){
						setImageBitmap(bitmap);
						lastUrl = url;
						startAnimation(animation);
					}
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}

}
