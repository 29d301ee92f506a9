/*
 * Builds the navigation drawer's sectioned adapter and its header views from static data held by
 * MainActivity. resetAdapterPlaylists adds drawer items under an empty caption and a playlists
 * section, and setHeaderView makes each header: the playlists caption gets a plain text header,
 * any other caption gets the profile header with name, email, photo and cover. Remote images are
 * fetched off the main thread by LoadProfileImage, and roundImage crops bitmaps to an oval for the
 * profile photo.
 */
package com.velbeto.firetube.utilities;

import android.annotation.SuppressLint;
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;

import java.io.InputStream;
import java.net.URL;

import unnamed.SectionedAdapter;

public class NavigationDrawerUtility
{
    public static void resetAdapterPlaylists(final Context context)
    {
        SectionedAdapter adapter = new SectionedAdapter(context)
        {
            @Override
            @SuppressLint("InflateParams")
            public View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
            {
                return setHeaderView(context, caption, convertView);
            }
        };

        // The empty caption does not equal the playlists string, so this section's header becomes
        // the profile view.
        adapter.addSection("", new ArrayAdapter<>(context, R.layout.drawer_list_item, MainActivity.drawerItems));
        adapter.addSection(context.getString(R.string.playlists), new ArrayAdapter<>(context, R.layout.drawer_list_playlists, MainActivity.playlistTitles));

        MainActivity.getDrawerList().setAdapter(adapter);
    }

    public static Bitmap roundImage(Bitmap bitmap)
    {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        // The opaque oval is a mask; its colour never shows because SRC_IN below keeps the
        // bitmap's pixels only inside it, leaving the corners transparent. A square input yields a
        // circle of the same size.
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input is recycled, so callers must not use it after this call; only the returned
        // bitmap stays valid.
        bitmap.recycle();

        return output;
    }

    public static View setHeaderView(final Context context, String caption, View convertView)
    {
        if(caption.equals(context.getString(R.string.playlists)))
        {
            // The cast assumes a recycled view for this caption is the header TextView; its text
            // is reset on every call.
            TextView result = (TextView) convertView;

            if(convertView == null)
            {
                LayoutInflater inflator = LayoutInflater.from(context);
                result = (TextView) inflator.inflate(R.layout.drawer_list_header, null);
            }

            result.setText(caption);

            return result;
        }

        try
        {
            RelativeLayout result = (RelativeLayout) convertView;

            // The profile view is filled only when first inflated; a recycled one is returned as
            // is, so its name, email and images are not refreshed.
            if(convertView == null)
            {
                LayoutInflater inflator = LayoutInflater.from(context);
                // Passing the list as parent with attach false lets the layout's params apply
                // without adding the view to the list.
                result = (RelativeLayout) inflator.inflate(R.layout.drawer_list_profile, MainActivity.getDrawerList(), false);


                if(MainActivity.getCoverUrl() != null)
                {
                    // false pairs with the RelativeLayout constructor, so the downloaded bitmap
                    // becomes the layout background.
                    new LoadProfileImage(context, result, false).execute(MainActivity.getCoverUrl());
                }
                else
                {
                    result.setBackgroundResource(R.drawable.google_plus_cover);
                }

                result.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MainActivity.onProfileClicked(context);
                    }
                });

                TextView txtName = (TextView)result.findViewById(R.id.txtName);
                TextView txtEmail = (TextView)result.findViewById(R.id.txtEmail);

                ImageView imgProfilePic = (ImageView)result.findViewById(R.id.imgProfilePic);

                if(MainActivity.getPersonName() != null)
                {
                    txtName.setText(MainActivity.getPersonName());
                }
                else
                {
                    txtName.setText(R.string.sign_in);
                }

                if(MainActivity.getPersonEmail() != null)
                {
                    txtEmail.setText(MainActivity.getPersonEmail());
                }
                else
                {
                    txtEmail.setText(R.string.blank);
                }

                if(MainActivity.getPersonPhotoUrl() != null)
                {
                    // true pairs with the ImageView constructor, so the photo is rounded and set
                    // as the image.
                    new LoadProfileImage(context, imgProfilePic, true).execute(MainActivity.getPersonPhotoUrl());
                }
                else
                {
                    // With no photo URL, the bundled profile image is decoded and rounded here on
                    // the calling thread.
                    Bitmap resized = BitmapFactory.decodeResource(context.getResources(), R.drawable.google_plus_profile);

                    Bitmap conv_bm = roundImage(resized);

                    Drawable foreground = new BitmapDrawable(context.getResources(), conv_bm);
                    imgProfilePic.setBackground(foreground);
                }
            }

            return result;
        }
        catch (Exception e1)
        {
            // Any failure while building the profile view is printed and null goes back to the
            // adapter.
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads one bitmap and applies it to a view. Each constructor fills only one target field,
     * and onPostExecute picks by isCircle: true writes the ImageView, false the RelativeLayout
     * background, so isCircle must match the constructor used.
     */
    public static class LoadProfileImage extends AsyncTask<String, Void, Bitmap>
    {
        public RelativeLayout bmLayout;
        public ImageView bmImage;
        public Context context;
        public boolean isCircle;

        public LoadProfileImage(Context c,ImageView bmImage, boolean isCircle)
        {
            this.context = c;
            this.bmImage = bmImage;
            this.isCircle = isCircle;
        }

        public LoadProfileImage(Context c, RelativeLayout bmLayout, boolean isCircle)
        {
            this.context = c;
            this.bmLayout = bmLayout;
            this.isCircle = isCircle;
        }

        @Override
        public Bitmap doInBackground(String... urls)
        {
            // Only the first URL is used; the stream closes after decoding, and any error leaves
            // the result null.
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new URL(urldisplay).openStream())
            {
                mIcon11 = BitmapFactory.decodeStream(in);
            }
            catch (Exception e)
            {
                e.getMessage();
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        public void onPostExecute(Bitmap result)
        {
            // A null result, from a failed download or an undecodable stream, leaves the view
            // unchanged.
            if(result != null)
            {
                if(isCircle)
                {
                    Bitmap conv_bm = roundImage(result);
                    bmImage.setImageBitmap(conv_bm);
                }
                else
                {
                    Drawable foreground = new BitmapDrawable(context.getResources(), result);
                    bmLayout.setBackground(foreground);
                }
            }
        }
    }
}
