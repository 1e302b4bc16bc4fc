/*
 * Posts one JSON upload request over HTTPS, using a socket factory whose trust decisions come from
 * a key store loaded from a local file. uploadImage opens the connection and installs that factory
 * before any stream is opened. It then writes the body and drains the response.
 * createSslSocketFactory runs anew for each upload, so the key store is read every time. Failures
 * at any step, including key-store loading, surface from uploadImage as IOException.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpException;

public class ConnectHelper_UploadPhoto_HTTPS {

	/**
	 * Returns null on success; any exception, including connection and TLS errors, reaches the
	 * caller as an IOException.
	 */
	public static String uploadImage(final Context context, String sToken, String sRefType, String sName, String sCName,
			String sExtensing, String sUrl) throws IOException, HttpException {

		InputStream is = null;
		HttpsURLConnection conn = null;
		try {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			byte buffer[] = new byte[1024];

			URL url = new URL(sUrl);
			conn = (HttpsURLConnection) url
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("charset", "utf-8");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Set before getOutputStream, because that call opens the connection and so fixes the
			// socket factory in use.
			conn.setSSLSocketFactory(createSslSocketFactory());
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));
			// The "data" field carries the same value as "extensing"
			writer.write("{\"token\":\"" + sToken + "\" , \"refType\":\"" + sRefType + "\" , \"name\":\"" + sName + "\" , \"cname\":\""
			+ sCName + "\" , \"extensing\":\"" + sExtensing + "\" , \"data\":\"" + sExtensing + "\"}");
			writer.flush();
			writer.close();
			os.close();

			// The body was already written through getOutputStream, which connects implicitly, so
			// this call has no further effect on the open connection.
			conn.connect();

			is = conn.getInputStream();

			// getInputStream has already thrown an IOException for HTTP error statuses of 400 and
			// above, so reaching this loop means the server accepted the request; the body is
			// drained and discarded.
			while ((ch = is.read(buffer)) != -1) {
				bytestream.write(buffer, 0, ch);
			}
			return null;
		} catch (Exception e) {
			String message = e.getMessage();
			// IOExceptions pass through unchanged; anything else, such as a key-store or TLS setup
			// error from createSslSocketFactory, is wrapped and keeps the original as its cause.
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new IOException(message, e);
		} finally {
			// is stays null if the failure came before a response, and conn stays null if the URL
			// could not be opened, so both are checked before cleanup.
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Builds a TLS factory whose server checks are delegated to a trust manager initialised from
	 * the "trustedCerts" key store; a missing file or wrong store format propagates as an
	 * exception.
	 */
	private static SSLSocketFactory createSslSocketFactory() throws Exception {
		KeyStore trusted = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream("trustedCerts");
		try {
			trusted.load(in, "passphrase".toCharArray());
		} finally {
			in.close();
		}
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		// The cast assumes the first manager is an X509TrustManager, as the default algorithm
		// supplies.
		final X509TrustManager standardTrustManager = (X509TrustManager) tmf
				.getTrustManagers()[0];
		TrustManager[] wrappedTrustManagers = new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				// Full chain validation against the trusted key store
				standardTrustManager.checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
		SSLContext ctx = SSLContext.getInstance("TLS");
		// A null key-manager array means no client certificate is presented.
		ctx.init(null, wrappedTrustManagers, new SecureRandom());
		return ctx.getSocketFactory();
	}
}
