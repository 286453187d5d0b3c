package com.quarotro.oa.beans;

/**
 * 新增版本信息 (UpdateVersionResponse.versionAddList); nothing reads its content.
 */
public class VersionAddList {
}
