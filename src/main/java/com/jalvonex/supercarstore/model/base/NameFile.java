/*
 * Pairs a file to upload with its server parameter name, content type and optional meta text. The
 * four-argument constructor calls the three-argument one, then sets meta.
 */
package com.jalvonex.supercarstore.model.base;

import java.io.File;

/**
 * 	key为 服务端接收File的参数名称
 * */
public class NameFile {
    public File file;
    // file文件存储到服务器中的file控件名称
    public String key;
    // 上传文件的ContentType
    public String contentType;
    // 文件的Meta数据
    public String meta = null;
    public NameFile(String key, File file, String contentType) {
        this.file = file;
        this.key = key;
        this.contentType = contentType;
    }
    public NameFile(String key, File file, String contentType, String meta) {
        this(key, file, contentType);
        this.meta = meta;
    }
}
