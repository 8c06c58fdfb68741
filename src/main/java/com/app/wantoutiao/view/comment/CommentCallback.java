/*
 * Callback interface for posting a comment: notified when the request starts, when it fails with a
 * Volley error, and when it succeeds with the posted comment.
 */
package com.app.wantoutiao.view.comment;

import com.android.volley.VolleyError;
import com.app.wantoutiao.bean.comment.NormalComment;

public interface CommentCallback {
    void onStart();
    void onError(VolleyError error);
    void onSuccess(NormalComment cmt);

}
