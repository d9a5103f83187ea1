/*
 * Recursively deletes a cache directory and returns a message to show: success, failure, or null
 * when the path is not an existing directory.
 */
package com.sylevia.helper;

import java.io.File;

/**
 * 清除缓存目录
 */
public class DeleteCache {

	/**
	 * 删除整个目录，返回要提示的信息；目录不存在（没有可删的）时返回null
	 */
	public String deleteDirectory(String filePath) {
		File dir = new File(filePath);
		if (!dir.exists() || !dir.isDirectory()) {
			return null;
		}
		if (deleteFile(dir)) {
			return "清除缓存成功";
		}
		return "清除缓存失败";
	}

	private boolean deleteFile(File file) {
		boolean ok = true;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// `&=` does not short-circuit, so every child is still tried after one fails.
				ok &= deleteFile(f);
			}
		}
		// The delete is tried even if a child failed, and the result is true only if everything
		// went.
		return file.delete() && ok;
	}
}
