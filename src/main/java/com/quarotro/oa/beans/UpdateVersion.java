package com.quarotro.oa.beans;

/**
 * 版本信息 (UpdateVersionResponse.versionList); nothing reads its content.
 */
public class UpdateVersion {
}
