/*
 * Packs a directory tree into a gzip-compressed tar file under outputPath, named after fileName.
 * fileToTar checks the source and has createTar build the target path. It then chains file,
 * buffer, gzip and tar streams and hands the tar stream to addFilesToTarGZ, which walks the tree
 * recursively and writes an entry per file or subdirectory. The top directory name in entry paths
 * is swapped for the fileName stem, using a NUL-joined pair passed down every call.
 */
package com.zentazo.edit_platform.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class TarNZipUtil {
    
    /**
     * 
     * @param sourceDir 目录
     * @param outputPath 输出路径
     * @param fileName 文件名
     * @return 压缩文件对象
     */
     public static File fileToTar(String sourceDir, String outputPath,String fileName){
        File tarFile = null;
        TarArchiveOutputStream tarOs=null;
        boolean failed = false;
        try {
            File sourceFile = new File(sourceDir);
            if(!sourceFile.exists()){
                throw new FileNotFoundException("压缩的目录不存在。。。");
             }
	      tarFile = createTar(outputPath, fileName); 
           FileOutputStream fos = new FileOutputStream(tarFile);
           GZIPOutputStream gos = new GZIPOutputStream(new BufferedOutputStream(fos));
           tarOs = new TarArchiveOutputStream(gos);
           // Takes the last path segment of sourceDir and the fileName text before its first dot,
           // joined by a NUL character. Example: "/data/proj" and "out.v1" give "proj" and "out".
           String relativePath = sourceDir.split(File.separator)[sourceDir.split(File.separator).length-1]+"\0"+fileName.split("\\.")[0];
           addFilesToTarGZ(sourceFile,"",tarOs,relativePath);
        }catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }finally{//必须关闭流
        	try {
        	    // This is null when the failure came before the tar stream was built; closing it
        	    // finishes the tar and gzip output and closes the file stream beneath.
        	    if (tarOs != null) {
        	        tarOs.close();
        	    }
        	} catch (IOException ex) {
        	    ex.printStackTrace();
        	    failed = true;
        	}
		}
        // The File is still returned after deletion; null comes back only when the failure
        // happened before createTar.
        if (failed && tarFile != null) {
            tarFile.delete();
        }
        //返回压缩文件对象
        return tarFile;
    }
     
     private static void addFilesToTarGZ(File source, String parentFolderInTar, TarArchiveOutputStream tarOs,String relativePath) throws IOException {
         String[] s = relativePath.split("\0");
    	 // When the parent starts with the first part plus a separator, the whole parent
    	 // string is swapped for the second part. Example: "proj/" becomes "out/", so
    	 // "/data/proj/a.txt" is stored as "out/a.txt".
    	 if (parentFolderInTar.startsWith(s[0] + File.separator)){
         	parentFolderInTar = parentFolderInTar.replace(parentFolderInTar, relativePath.split("\0")[1] + File.separator);
    	 }
    	 String entryName = parentFolderInTar + source.getName();
    	 // The root call passes an empty parent, so no entry is written for the source directory
    	 // itself, only for what lies inside it.
    	 if(!parentFolderInTar.equals("")){
    		    TarArchiveEntry tarEntry = new TarArchiveEntry(source, entryName);
    	        tarOs.putArchiveEntry(tarEntry); 
    	 }
    	
    	
     	if (source.isFile()) {
         	FileInputStream fis = new FileInputStream(source);
             BufferedInputStream bis = new BufferedInputStream(fis);
             try {
             IOUtils.copy(bis, tarOs);
             try {
		    tarOs.closeArchiveEntry();
		} catch (Exception e) {
		}
             } finally {
		bis.close();
             }
         } else if (source.isDirectory()) {
         	// A directory entry carries no data, so it is closed at once; at the root no entry was
         	// opened, so none is closed.
         	if(!parentFolderInTar.equals("")){
         		tarOs.closeArchiveEntry();
         	}
             // listFiles gives null on an I/O error, and then nothing below this directory is
             // added.
             File[] children = source.listFiles();
             if (children != null) {
                 for (File child : children) {
                     // entryName plus a separator becomes the child's parent: root "proj" gives
                     // its children the parent "proj/", which the rename step turns into "out/".
                     addFilesToTarGZ(new File(child.getAbsolutePath()),  entryName + File.separator, tarOs,relativePath);
                 }
             }
         }
     }
     
     //创建tar文件
     private static File createTar(String outputPath, String fileName) throws IOException {
         // Output paths with a "../" segment are rejected before any directory is made.
         if (outputPath.contains("../")) {
             throw new FileNotFoundException("文件不存在。。。");
         }
         File file = new File(outputPath);
         if(!file.exists()){
         	file.mkdirs();
         }
         // This only builds the path: "/tmp/x" and "out.v1" give "/tmp/x/out.v1.tar.gz", and the
         // file is created when fileToTar opens it.
         return new File(file + "/"+ fileName + ".tar.gz");
     }
}
