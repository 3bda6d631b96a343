/*
 * Callback interface that receives the live program a reservation is made for.
 */
package com.qihoo.video.listener;

import com.qihoo.video.model.LiveProgram;

/**
 * 预约的接口
 * 
 */
public interface IReservationListener {

    void doReserved(LiveProgram liveProgram);

}
