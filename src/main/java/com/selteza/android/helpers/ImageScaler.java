/*
 * Computes uniform scale factors that map a source size onto a target size. A Builder collects the
 * dimensions and ScaleType, and its build() creates an ImageScaler, whose own build() returns a
 * ScaledSize. FIT uses the smaller of the two ratios so the whole image fits, FIT_CROP the larger
 * so the target is covered, and any other type scales by 1.
 */
package com.selteza.android.helpers;

import com.selteza.android.imagecache.ImageCacheManager.ScaleType;

public final class ImageScaler {

	private int sourceWidth;
	private int sourceHeight;
	private int targetWidth;
	private int targetHeight;
	private ScaleType scaleType;


	private ImageScaler(Builder builder){
		this.sourceWidth=builder.width;
		this.sourceHeight=builder.height;		
		this.targetWidth = builder.targetWidth;
		this.targetHeight = builder.targetHeight;
		this.scaleType = builder.scaleType;
	}
	
	public static class Builder {
		private int width;
		private int height;
		private int targetWidth;
		private int targetHeight;
		private ScaleType scaleType;

		public Builder setWidth(int width) {
			this.width = width;
			return this;		
		}

		public Builder setHeight(int height) {
			this.height = height;
			return this;
		}

		public Builder setTargetWidth(int targetWidth) {
			this.targetWidth = targetWidth;
			return this;
		}

		public Builder setTargetHeight(int targetHeight) {
			this.targetHeight = targetHeight;
			return this;
		}

		public Builder setScaleType(ScaleType scaleType) {
			this.scaleType = scaleType;
			return this;
		}

		public ImageScaler build() {
			return new ImageScaler(this);
		}
	}
	
	public class ScaledSize{
		public float scaleX;
		public float scaleY;
		public int width;
		public int height;
	}
	
	/**
	 * Example: source 1000x500 with target 200x200 gives ratios 0.2 and 0.4, so FIT yields 200x100
	 * and FIT_CROP 400x200. Each scale is then raised so its side is at least one pixel: a width
	 * of 10000 at scale 0.00005 becomes 1/10000, which gives width 1, and after this clamping
	 * scaleX and scaleY can differ.
	 */
	public ScaledSize build(){
		final float targetAspectRatio = (float) targetWidth / (float) sourceWidth;
        final float bitmapAspectRatio = (float) targetHeight / (float)sourceHeight;            
        
        float scaleX = 0;
        float scaleY = 0;
        
        if(scaleType == ScaleType.FIT) {
        	scaleX = scaleY = Math.min(targetAspectRatio, bitmapAspectRatio);
        } else if(scaleType == ScaleType.FIT_CROP) {
        	scaleX = scaleY = Math.max(targetAspectRatio, bitmapAspectRatio);
        } else {
        	scaleX = scaleY = 1.0f;
        }
		
        ScaledSize scaledSize = new ScaledSize();
        scaledSize.scaleX = scaleX;
        scaledSize.scaleY = scaleY;
        
        if(scaledSize.scaleX*sourceWidth < 1.0){
        	scaledSize.scaleX = (float) (1.0/sourceWidth);
        }
        
        if(scaledSize.scaleY*sourceHeight < 1.0){
        	scaledSize.scaleY = (float) (1.0/sourceHeight);
        }
        
        scaledSize.width = Math.round(sourceWidth*scaledSize.scaleX);
        scaledSize.height = Math.round(sourceHeight*scaledSize.scaleY);
        
        return scaledSize;
        
	}
}
