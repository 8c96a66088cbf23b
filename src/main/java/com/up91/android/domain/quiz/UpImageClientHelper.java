/*
 * Downloads a batch of images for one quiz over HTTP and saves them in a per-quiz folder on
 * external storage. It returns a map from each image name sent by the server to the absolute path
 * of the saved file. The doGetImgs overloads resolve the URL with getApiUrl and hand off to
 * doDownloadImgRequest. That method builds the client and request with the inherited
 * initHttpClient and prepareRequest, then sendDownLoadImgRequest runs them. The response stream
 * goes to downImgs, which parses a binary layout of count, names, sizes and bytes. IO errors come
 * out as NetworkException, and the stream is closed once it has been opened.
 */
package com.up91.android.domain.quiz;

import com.up91.android.connect.UPServer;
import com.up91.common.android.connect.Params;
import com.up91.common.android.connect.Verb;
import com.up91.common.android.exception.NetworkException;
import com.up91.common.android.helper.L;
import com.up91.common.android.sdcard.SdCardStatus;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class UpImageClientHelper extends UPServer {
	
	public Hashtable<String, String> doGetImgs(String parUrl, Params params, int quizId) {
		return doGetImgs(parUrl, params,null, quizId);
	}

	public Hashtable<String, String> doGetImgs(String parUrl, Params params,Params headerParams, int quizId) {
		return doDownloadImgRequest(Verb.GET, getApiUrl(parUrl), params,headerParams, quizId);
	}

	public Hashtable<String, String> doDownloadImgRequest(Verb reqType, String api, Params params, Params headerParams,int quizId) {
		HttpClient httpClient = initHttpClient();
		HttpUriRequest request = prepareRequest(httpClient, reqType, api, params, headerParams);
		return sendDownLoadImgRequest(httpClient, request, quizId);
	}

	protected Hashtable<String, String> sendDownLoadImgRequest(HttpClient httpClient, HttpUriRequest request,int quizId) {
		HttpResponse response;
		Hashtable<String, String> imgsFilePaths;
		InputStream is = null;
		try {
			try {
				response = httpClient.execute(request);
				// The status code is checked only when isCheckStatusCodeOrNot returns true;
				// otherwise a non-200 body is parsed as image data.
				if (isCheckStatusCodeOrNot() && HttpStatus.SC_OK != response.getStatusLine().getStatusCode())
					throw new NetworkException();
				HttpEntity resEntity = response.getEntity();
				is = resEntity.getContent();
				imgsFilePaths = downImgs(is, quizId);
			} catch (IOException e) {
				e.printStackTrace();
				// IO异常归入网络异常
				throw new NetworkException(e);
			} catch (RuntimeException e) {
				// Aborting releases the connection before the runtime failure propagates, for
				// example when downImgs hits a bad image name.
				request.abort();
				throw e;
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return imgsFilePaths;
	}

	// 从流中读取图片：1字节图片数，每张图片为 4字节名称长度、名称、4字节图片长度、图片内容
	private Hashtable<String, String> downImgs(InputStream is, int quizId) throws IOException,
			RuntimeException {
		Hashtable<String, String> imgFilePaths = new Hashtable<String, String>();
		int imgCount;
		byte[] imgCountBytes = new byte[1];
		is.read(imgCountBytes);
		// The count byte is signed, so a byte such as 0x85 becomes -123, the if below fails and an
		// empty map is returned.
		imgCount = imgCountBytes[0];
		System.out.println("imgCount: " + imgCount);
		// Nothing is written unless storage is mounted, where the app's folder is.
		if (imgCount > 0 && SdCardStatus.hasSdCard()) {
            // Images go in a folder named after the quiz ID, for example quizId 12 gives
            // SDCARD_PATH/12.
            File imgDir = new File(SdCardStatus.SDCARD_PATH + File.separator + quizId);
			if (!imgDir.isDirectory()) {
				System.out.println("sdpath : " + imgDir.getAbsolutePath());
				if (!imgDir.mkdirs()) {
					L.i("imgDir", "Dir created fail");
					// Returns the empty map without reading the rest of the stream.
					return imgFilePaths;
				}
			}
			DataInputStream header = new DataInputStream(is);
			for (int i = 0; i < imgCount; i++) {

				int imgNameSize = 0, imgSize = 0;

				byte[] imgNameSizeBytes = new byte[4];
				byte[] imgSizeByte = new byte[4];
				header.readFully(imgNameSizeBytes);
				// The name length is read little-endian through byte2int.
				imgNameSize = byte2int(imgNameSizeBytes);
				System.out.println("imgNameSize: " + imgNameSize);
				
				byte[] imgNameByte = new byte[imgNameSize];
				header.readFully(imgNameByte);
				// Decodes the name with the platform default charset.
				String imgName = new String(imgNameByte);
				System.out.println("imgName: " + imgName);
				header.readFully(imgSizeByte);
				imgSize = byte2int(imgSizeByte);
				System.out.println("imgSize: " + imgSize);
                // The saved name starts three characters before ".png", so "q_abc123.png" is saved
                // as "123.png". A name without ".png", or with fewer than three characters before
                // it, makes substring throw StringIndexOutOfBoundsException.
                int index = imgName.indexOf(".png");
				File file = new File(imgDir, imgName.substring(index - 3));
				// A name that resolves outside imgDir stops the whole download with an
				// IOException, which the caller turns into NetworkException.
				if (!isInsideDir(imgDir, file)) {
					throw new IOException("Invalid image name: " + imgName);
				}
				System.out.println("File:     " + file.length());
				System.out.println("equals: " + (file.length() == imgSize));
				// A leftover file whose size differs from the declared size is removed and
				// recreated empty before writing.
				if (file.exists() && file.length() != imgSize) {
					file.delete();
					file.createNewFile();
				}

				FileOutputStream fos = new FileOutputStream(file);
                // content is the read size: at most 1024, and cut to what remains so no read runs
                // into the next image's header. For imgSize 2500 the reads are 1024, 1024, then
                // 452. For imgSize 0 the buffer is empty and the loop stops at once.
                int fileLengh = 0, surplus, content = Math.min(1024, imgSize), bytesCount;
				byte[] buffer = new byte[content];
				System.out.println("fileName :" + file.getName());
				try {
					while (true) {

						// Reads from is directly; DataInputStream does not buffer, so header and
						// is stay at the same position.
						bytesCount = is.read(buffer, 0, content);
						// An early end of stream stops this image short, and the size check below
						// then leaves it out of the map.
						if (bytesCount == -1) {

							break;
						}
						fileLengh += bytesCount;
						fos.write(buffer, 0, bytesCount);
						System.out.println("fileLengh :" + fileLengh);
						surplus = imgSize - fileLengh;
						if (fileLengh >= imgSize) {

							break;
						} else {
							if (surplus < 1024 && surplus > 0) {

								content = surplus;
							}
						}
					}
					fos.flush();
				} finally {
					fos.close();
				}

				// Only images whose written length equals the declared size are returned, keyed by
				// the full server name.
				if (file.length() == imgSize) {
					imgFilePaths.put(imgName, file.getAbsolutePath());
				}
			}
		}

		return imgFilePaths;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Adding the separator stops a sibling such as /x/12abc from passing as inside /x/12.
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Little-endian: res[0] is the low byte, so {0x10, 0x27, 0, 0} gives 0x2710 = 10000; a top
	 * byte of 0x80 or more gives a negative value.
	 */
	private int byte2int(byte[] res) {
		// 一个byte数据左移24位变成0x??000000，再右移8位变成0x00??0000

		int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示按位或
				| ((res[2] << 24) >>> 8) | (res[3] << 24);
		return targets;
	}
}
