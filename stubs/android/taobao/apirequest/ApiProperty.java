// Stand-in for the old Taobao client SDK: how one API request is sent.
package android.taobao.apirequest;

public class ApiProperty {
    private boolean post;

    public void setPost(boolean post) {
        this.post = post;
    }
}
