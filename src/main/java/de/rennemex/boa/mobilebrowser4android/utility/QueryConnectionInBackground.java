/*
 * Tests reachability off the main thread by opening a TCP connection to a fixed public host on
 * port 80; onPostExecute, which AsyncTask runs on the UI thread, reports the outcome in a long
 * toast.
 */
package de.rennemex.boa.mobilebrowser4android.utility;

import android.os.AsyncTask;
import android.widget.Toast;

import de.rennemex.boa.mobilebrowser4android.App;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class QueryConnectionInBackground extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {

		boolean isHostReachable = false;
		// Any failure, such as a DNS error or no connection within 10 seconds, skips the
		// assignment and leaves the result false.
		try {
			SocketAddress sockaddr = new InetSocketAddress("google.com", 80);
			Socket sock = new Socket();
			int timeoutMs = 10000;
			sock.connect(sockaddr, timeoutMs);
			isHostReachable = true;
			sock.close();
		} catch (Exception e) {

		}

		return isHostReachable;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (result == true) {
			
			Toast.makeText(App.getInstance().getApplicationContext(), "Host is reachable!!! =)",
					Toast.LENGTH_LONG).show();
		} else {
			
			Toast.makeText(App.getInstance().getApplicationContext(), "Host is NOT reachable!!! =(",
					Toast.LENGTH_LONG).show();
		}
	}
}
