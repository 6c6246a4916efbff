package com.jalvonex.supercarstore.testing;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Host glue (registered in robolectric.properties): a phone's MediaPlayer plays the sound it is
 * given (扫码收款 and the scanners' beep, R.raw.beep opened as a file descriptor); Robolectric's
 * refuses a data source it was told nothing about, and forgets what it was told between tests. So
 * the host's player knows any data source it isn't told of: Robolectric's default media (a second
 * long, ready at once). A data source a test describes, or makes fail, stays as the test says.
 */
@Implements(MediaPlayer.class)
public class ShadowAppSound extends ShadowMediaPlayer {
    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo());
        }
        super.doSetDataSource(dataSource);
    }
}
