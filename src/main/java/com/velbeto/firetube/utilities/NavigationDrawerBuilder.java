/*
 * Builds the rows of the navigation drawer: a text header for the "Playlists" entry and, for any
 * other entry, a profile block. The block shows the signed-in person's name, email, profile
 * picture and cover, read from MainActivity's static getters. Missing values fall back to a
 * sign-in prompt, a blank string and bundled drawables. Remote pictures are fetched by the
 * LoadProfileImage AsyncTask, which decodes the URL off the UI thread and then sets either a
 * circular image or a layout background. roundImage does the circular crop for both downloaded and
 * bundled profile pictures.
 */
package com.velbeto.firetube.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeto.firetube.MainActivity;
import com.velbeto.firetube.R;

import java.io.InputStream;
import java.net.URL;

public class NavigationDrawerBuilder {
	public static View setHeaderView(final Context context, String listItem, View rowView) {
		View convertView = rowView;
		// Any label other than "Playlists" produces the profile row, and a non-null rowView is
		// cast to the matching view type, so a recycled view must be of that type.
		if (listItem.equals("Playlists")) {
			TextView header = (TextView) convertView;
			if (convertView == null) {
				// Inflate the layout
				LayoutInflater inflater = LayoutInflater.from(context);
				header = (TextView) inflater.inflate(R.layout.drawer_list_header,
						null);
			}
			header.setText(listItem);

			convertView = header;
		} else {
			RelativeLayout profileLayout = (RelativeLayout) convertView;
			// Profile content is filled only when the layout is freshly inflated; a reused rowView
			// is returned as it is, keeping the name, email and images set earlier.
			if (convertView == null) {
				// Inflate the layout
				LayoutInflater inflater = LayoutInflater.from(context);
				// Inflating against the drawer list with attachToRoot false gives the layout that
				// parent's layout parameters without adding it to the list.
				profileLayout = (RelativeLayout) inflater
						.inflate(R.layout.drawer_list_profile, MainActivity.getDrawerList(), false);

				if(MainActivity.getPersonCoverUrl() != null) {
					// The RelativeLayout constructor with isCircle false makes the task set the
					// downloaded cover as the layout background.
					new LoadProfileImage(context,profileLayout,false)
							.execute(MainActivity.getPersonCoverUrl());
				} else {
					profileLayout.setBackgroundResource(R.drawable.google_plus_cover);
				}

				profileLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MainActivity.signInButtonClicked(context);
					}
				});

				TextView txtName = (TextView) profileLayout.findViewById(R.id.txtName);
				TextView txtEmail = (TextView) profileLayout.findViewById(R.id.txtEmail);
				ImageView imgProfilePic = (ImageView) profileLayout.findViewById(R.id.imgProfilePic);


				if(MainActivity.getPersonName() != null) {
					txtName.setText(MainActivity.getPersonName());
				} else {
					txtName.setText(R.string.sign_in);
				}

				if(MainActivity.getPersonEmail() != null) {
					txtEmail.setText(MainActivity.getPersonEmail());
				} else {
					txtEmail.setText(R.string.blank);
				}

				if(MainActivity.getPersonProfileUrl() != null) {
					// isCircle true pairs with the ImageView constructor, so the download is
					// cropped to a circle and set as the image bitmap.
					new LoadProfileImage(context,imgProfilePic,true)
							.execute(MainActivity.getPersonProfileUrl());
				} else {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.google_plus_profile);
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), roundImage(bitmap));
                    // The bundled fallback is set as the background, whereas a downloaded picture
                    // is set as the image bitmap.
                    imgProfilePic.setBackground(drawable);
				}
			}

			convertView = profileLayout;
		}
		return convertView;
	}

    /**
     * Each instance targets one view, chosen by its constructor; isCircle must be true with the
     * ImageView constructor and false with the RelativeLayout one, since onPostExecute uses only
     * the matching field.
     */
    private static class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
        Context context;
        ImageView bmImage;
		RelativeLayout bmLayout;
        boolean isCircle;

        public LoadProfileImage(Context context, ImageView bmImage, boolean isCircle) {
            this.context = context;
            this.bmImage = bmImage;
            this.isCircle = isCircle;
        }

		public LoadProfileImage(Context context, RelativeLayout bmLayout, boolean isCircle) {
			this.context = context;
			this.bmLayout = bmLayout;
			this.isCircle = isCircle;
		}

        /**
         * Runs off the UI thread; only urls[0] is read, and any failure to open or decode leaves
         * the result null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A null bitmap leaves the target view unchanged.
            if (result != null) {
                if (isCircle) {
                    // Get the circular bitmap and display it.
                    Bitmap imageBitmap = roundImage(result);
                    bmImage.setImageBitmap(imageBitmap);
                } else {
					BitmapDrawable drawable = new BitmapDrawable(context.getResources(), result);
                    bmLayout.setBackground(drawable);
                }
            }
        }
    }

    private static Bitmap roundImage(Bitmap bitmap) {
        // Example: a 100x80 input gives a 100x80 output holding an ellipse inscribed in that
        // rectangle, transparent outside it.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the oval's alpha matters; its red is replaced by the bitmap's pixels in the SRC_IN
        // pass.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination, the oval, is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled, so callers must not use it after this returns.
        bitmap.recycle();

        return output;
    }
}
