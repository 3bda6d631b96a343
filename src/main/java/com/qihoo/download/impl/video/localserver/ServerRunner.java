/*
 * Holds one NanoHTTPD SimpleWebServer that serves the download folder over HTTP, by default on
 * loopback port 14141. startServer reuses a server that started before. Otherwise it builds a new
 * one from the current host, port and root. If binding fails, a free port is searched downward
 * from 65530 and the server is started again there, and the new port is stored so getLocalPath
 * gives the working address.
 */
package com.qihoo.download.impl.video.localserver;

import android.util.Log;

import com.qihoo.video.utils.AppFolderManager;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * @description: 服务启动器
 */
public class ServerRunner {
	public static final String TAG = "ServerRunner";

	// instance
	private static ServerRunner instance = new ServerRunner();

	public static ServerRunner getInstance() {
		return instance;
	}

	// ServerConfig
	private int mPort = 14141;
	private String mHost = "127.0.0.1";
	/**
	 * Computed once when the singleton is built at class load, so a later change of download
	 * folder needs setRoot.
	 */
	private File mWWWRoot = new File(
			AppFolderManager.getInstance().getDownloadFolder()
					+ File.separator).getAbsoluteFile();

	private boolean startIsSuccess = false;

	private NanoHTTPD nanoHTTPD;

	private ServerRunner() {
	}

	public String getLocalPath() {
		return "http://" + mHost + ":" + mPort;
	}

	public boolean startServer() {
		Log.i("zj", "startServer() is running ");
		// Only a server that started successfully is reused; after a failure or stopServer a new
		// instance is built.
		if (nanoHTTPD != null && startIsSuccess) {
			Log.i("zj",
					"ServerRunner executeInstance has started and successed :"
							+ startIsSuccess);
			return startIsSuccess;
		}

		// Host, port and root are read here, so setters must be called before startServer to take
		// effect.
		nanoHTTPD = new SimpleWebServer(getHost(), getPort(), getRoot(), false);

		this.startIsSuccess = executeInstance(nanoHTTPD);
		Log.i("zj",
				"ServerRunner executeInstance start:" + this.startIsSuccess);
		return this.startIsSuccess;
	}

	public void stopServer() {
		// Clearing the flag first makes the next startServer build a fresh server rather than
		// return the stopped one.
		this.startIsSuccess = false;
		if (nanoHTTPD != null) {
			nanoHTTPD.stop();
		}
	}

	public boolean getStartIsSuccess() {
		return this.startIsSuccess;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public String getHost() {
		return mHost;
	}

	public void setHost(String hostname) {
		this.mHost = hostname;
	}

	public File getRoot() {
		return mWWWRoot;
	}

	public void setRoot(File wwwroot) {
		mWWWRoot = wwwroot;
	}

	private boolean executeInstance(NanoHTTPD server) {
		try {
			server.start();
			return true;
		} catch (BindException bex) {
			bex.printStackTrace();
			int availablePort = getEmptyPort();
			// getEmptyPort returns 1024 when nothing free is found or its socket cannot be
			// created, which fails this test and reports failure.
			if (availablePort > 1024) {
				this.mPort = availablePort;
				// Both the field and the local are replaced so stopServer stops the server that
				// actually started.
				nanoHTTPD = server = new SimpleWebServer(getHost(), availablePort, getRoot(), false);
				try {
					server.start();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		} catch (IOException ioe) {
			Log.e("zj", "ServerRunner Couldn't start server:\n"
					+ ioe.getMessage());
			return false;
		}
	}

	// 检测可用的端口，从 65530 向下查找，找不到时返回 1024
	private int getEmptyPort() {
		int port;
		ServerSocket ss = null;
		try {
			ss = new ServerSocket();
			port = 65530;
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e("zj", "ServerRunner getEmptyPort error, port -1.");
			return 1024;
		}
		while (port > 1024) {
			try {
				// Each port is tested by binding and then closing. Example: if 65530 is taken and
				// 65529 binds, 65529 is returned.
				ss.bind(new InetSocketAddress(mHost, port));
				ss.close();
				Log.e("zj", "ServerRunner getEmptyPort find, port: " + port);
				break;
			} catch (IOException e) {

				e.printStackTrace();
				Log.e("zj", "ServerRunner getEmptyPort search port " + port
						+ "is token.");
				port--;
			}
		}
		Log.i("zj", "ServerRunner getEmptyPort result, port: " + port);

		return port;
	}
}
