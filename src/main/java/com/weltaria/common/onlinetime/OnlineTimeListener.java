package com.weltaria.common.onlinetime;

public interface OnlineTimeListener {
    /**
     * @param liveTims the app's online time in seconds
     * @param DTIME    the seconds since the last tick
     */
    void onTimeTick(Long liveTims, int DTIME);
}
