/*
 * Chooses a Picasso load source for a photo path. Web URLs load directly and existing local files
 * load from disk. A missing local file is replaced by the online URL recorded for it in a JSON
 * mapping stored in CacheData under "mapping_photo".
 */
package com.renvatec.apps.framework.utility;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicassoUtil {
	public static RequestCreator picasso(Context context, String photoPath) {
		if (photoPath.startsWith("http://")||photoPath.startsWith("https://"))
			return Picasso.with(context).load(photoPath);

		File file = new File(photoPath);
		if (!file.exists()) {
			// look up the online url mapped to the missing local file
			String mapping_photo = CacheData.getValuesByKey(context,
					"mapping_photo");
			try {
				// The expected form is an array of objects with local_photo and url_photo, matched
				// case-insensitively; a parse error or an entry missing either field stops the
				// search and falls through to loading the missing file.
				JSONArray arr = new JSONArray(mapping_photo);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					String localPhoto = obj.getString("local_photo");
					String url_photo = obj.getString("url_photo");
					if (localPhoto != null
							&& localPhoto.equalsIgnoreCase(photoPath)) {
						return Picasso.with(context).load(url_photo);
					}
				}
			} catch (Exception e) {

			}
		}
		return Picasso.with(context).load(new File(photoPath));
	}

}
