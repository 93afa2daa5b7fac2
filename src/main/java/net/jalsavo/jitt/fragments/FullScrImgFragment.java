/*
 * Shows one image, read from the app's mounted OBB expansion file, in a full-screen ImageView, and
 * closes it on a tap. onCreateView builds the OBB file's path and gets the StorageManager. It then
 * waits for the view's first global layout before decoding "/images/" plus the "assetImage"
 * argument, resolved under the OBB's mount point, into the bitmap field. A tap pops the back
 * stack, and onDestroyView recycles whatever bitmap was decoded, so the decode and the release
 * share that one field.
 */
package net.jalsavo.jitt.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.analytics.JiTTAnalytics;

import net.jalsavo.jitt.assets.Asset;

public class FullScrImgFragment extends Fragment{
	
    
	
	ImageView iv;
	/**
	 * Full path of the expansion file; set in onCreateView and read later inside the layout
	 * listener.
	 */
	String mObbPath;
	StorageManager storageManager;
	/**
	 * Owned by this fragment from decode until onDestroyView recycles it.
	 */
	Bitmap bitmap;
	Asset asset;
	
	 private ScaleGestureDetector imagePinch;
	 private Matrix matrix = new Matrix();
	 private float scale = 1f;
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		 
		 super.onCreateView(inflater, container, savedInstanceState);
		 
		 JiTTAnalytics.screenWithName(getActivity().getApplicationContext(), "ScreenPhotoFull");
		 
		 View slidingView = inflater.inflate(R.layout.activity_full_scr_img,
				 container, false);
		 
		 // The path comes out as "<external
		 // storage>/Android/obb/<package>/main.<obb_version>.<package>.obb", where obb_version is
		 // a string resource.
		 String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" +
					getActivity().getApplicationInfo().packageName + "/";
			String filename = "main." + getString(R.string.obb_version) + "." +
					getActivity().getApplicationInfo().packageName + ".obb";
			mObbPath = dirpath + filename;
			
			storageManager = (StorageManager) 
					getActivity().getSystemService(Context.STORAGE_SERVICE);

		 iv = (ImageView) slidingView.findViewById(R.id.fullscrimage);
		 
		 // getArguments() must be non-null here. A missing "assetImage" key skips the listener,
		 // and the ImageView stays empty.
		 final String imageID = getArguments().getString("assetImage");

		 if(imageID != null) {
			 //Updating ImageView once it has been laid out
			 iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				 @Override
				 public void onGlobalLayout() {
					 // Removing the listener first makes the decode run once, not again on every
					 // later layout pass.
					 iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					 //Decode file from the mounted OBB
					 String imagePath = "/images/" + imageID;
					 final BitmapFactory.Options opt = new BitmapFactory.Options();
					 opt.inMutable = true;
					 // getMountedObbPath maps the expansion file to the directory where its
					 // contents are mounted, and the image is read from there. A failed decode
					 // returns null and leaves the view blank.
					 bitmap = BitmapFactory.decodeFile(storageManager.getMountedObbPath(mObbPath) + imagePath, opt);
					 iv.setImageBitmap(bitmap);
				 }

			 });
		 }
		 

		 iv.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 onImageClick();
			 } 
		 });
		 
		 
		 return slidingView;
	 }
	
	 
	 @Override
	 public void onDestroyView() {
		 super.onDestroyView();
		 // Frees the pixels when the fragment's view goes. The null check covers a view gone before
		 // layout, or a failed decode.
		 if (bitmap != null) {
			 bitmap.recycle();
		 }
		 bitmap = null;
	 }
	 
	 
	 public void onImageClick() {
		 // Removes the top back-stack entry synchronously rather than scheduling it.
		 getFragmentManager().popBackStackImmediate();
	 }

	
}
