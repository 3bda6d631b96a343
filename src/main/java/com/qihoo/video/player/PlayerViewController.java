/*
 * Passes every view-controller call on to each registered controller in the order they were added,
 * so one object can stand in for several player overlays. Controllers join through
 * addContorollerView: null is ignored and duplicates are kept, so a controller added twice gets
 * each call twice. With no controllers each call does nothing.
 */
package com.qihoo.video.player;

import java.util.ArrayList;

public class PlayerViewController implements IVideoViewController {
	/**
	 * Last media player given to setMediaPlayer; it is only stored here, and each child controller
	 * receives its own copy of the reference.
	 */
	private IMediaPlayerController mMediPlayer;
	private ArrayList<IVideoViewController> mViewList = new ArrayList<IVideoViewController>();

	public void addContorollerView(IVideoViewController controller) {
		if (controller == null) {
			return;
		}
		// Controllers added after setMediaPlayer or setPlayViewListener do not get the earlier
		// player or listener, so every controller should be added before those calls.
		mViewList.add(controller);
	}

	@Override
	public void show() {
		for (IVideoViewController con : mViewList) {
			con.show();
		}
	}

	@Override
	public void hide() {
		for (IVideoViewController con : mViewList) {
			con.hide();
		}
	}

	@Override
	public void updateBuffer(int progress) {
		for (IVideoViewController con : mViewList) {
			con.updateBuffer(progress);
		}
	}

	@Override
	public void showPrepareView() {
		for (IVideoViewController con : mViewList) {
			con.showPrepareView();
		}
	}

	@Override
	public void hidePrepareView() {
		for (IVideoViewController con : mViewList) {
			con.hidePrepareView();
		}
	}

	@Override
	public void onError(int whatError) {
		for (IVideoViewController con : mViewList) {
			con.onError(whatError);
		}
	}

	@Override
	public void onDestroy() {

		for (IVideoViewController con : mViewList) {
			con.onDestroy();
		}

	}

	@Override
	public void setPlayerData(Object data) {
		for (IVideoViewController con : mViewList) {
			con.setPlayerData(data);
		}
	}

	@Override
	public void setDuration(int duration) {
		for (IVideoViewController con : mViewList) {
			con.setDuration(duration);
		}
	}

	@Override
	public void setMediaPlayer(IMediaPlayerController mediaPlayerController) {
		mMediPlayer = mediaPlayerController;
		for (IVideoViewController con : mViewList) {
			con.setMediaPlayer(mediaPlayerController);
		}
	}

	@Override
	public void updatePlayProgress(int position) {
		for (IVideoViewController con : mViewList) {
			con.updatePlayProgress(position);
		}
	}

	@Override
	public void setPlayViewListener(IPlayerViewListener playerViewListener) {
		for (IVideoViewController con : mViewList) {
			con.setPlayViewListener(playerViewListener);
		}
	}

	@Override
	public void showNetworkErrorView() {
		for (IVideoViewController con : mViewList) {
			con.showNetworkErrorView();
		}
	}

	@Override
	public void showCompleteView() {
		for (IVideoViewController con : mViewList) {
			con.showCompleteView();
		}
	}

	@Override
	public void startAnimation() {
		for (IVideoViewController con : mViewList) {
			con.startAnimation();
		}
	}

	@Override
	public void showResume() {
		for (IVideoViewController con : mViewList) {
			con.showResume();
		}
	}

	@Override
	public void showSuspend() {
		for (IVideoViewController con : mViewList) {
			con.showSuspend();
		}
	}

	@Override
	public void showPlayErrorView() {
		for (IVideoViewController con : mViewList) {
			con.showPlayErrorView();
		}
	}

	@Override
	public void showPrepareingView() {
		for (IVideoViewController con : mViewList) {
			con.showPrepareingView();
		}
	}

}
