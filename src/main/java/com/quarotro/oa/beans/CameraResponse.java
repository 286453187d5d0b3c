package com.quarotro.oa.beans;

/**
 * 拍照/选图结果, sent to the page as {"fileName":..,"fileString":<base64>}.
 */
public class CameraResponse {

    private String fileName;
    private String fileString;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileString(String fileString) {
        this.fileString = fileString;
    }
}
