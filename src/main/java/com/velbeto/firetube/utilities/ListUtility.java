/*
 * Turns video ids into comma-joined strings, either one string for all YouTubeItems or chunks of
 * at most 50 from a Video list.
 */
package com.velbeto.firetube.utilities;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.velbeto.firetube.apis.youtube.model.YouTubeItems;
import com.velbeto.firetube.models.Video;

import java.util.ArrayList;
import java.util.List;

public class ListUtility
{
    public static String commaSeperatedVideos(YouTubeItems items)
    {
        List<String> itemList = new ArrayList<>();

        for( YouTubeItems.Item item : items.getItems() )
        {
            itemList.add(item.getId());
        }

        return Joiner.on(",").join(itemList);
    }

    public static List<String> commaSeperatedVideosList(List<Video> videos)
    {
        List<String> itemList = new ArrayList<>();

        for( int i = 0; i < videos.size(); i++ )
        {
            itemList.add(videos.get(i).getYid());
        }

        // Chunks of 50 ids: 120 videos give three strings of 50, 50 and 20 ids; an empty list
        // gives an empty result.
        List<List<String>> chunks = Lists.partition(itemList, 50);

        List<String> returnList = new ArrayList<>();

        for( List<String> chunk : chunks )
        {
            returnList.add(Joiner.on(",").join(chunk));
        }

        return returnList;
    }
}
