// Stand-in for Umeng push's UMessage (not served by Maven Central): the fields of one push message.
package com.umeng.message.entity;

public class UMessage {
    public int builder_id;
    public String title;
    public String text;
    public String ticker;
    public String custom;
}
