/*
 * Builds and sends the fresh-news HTTP requests: each method asks the factory for a task by
 * numeric id, sets that task's parameters, and passes it to sendRequest along with a
 * SingleTaskHttp that wraps the caller's IDataCallback. Every method returns void, so the callback
 * is the only way results come back. The paged list methods differ only in task id and in whether
 * the parameter is a bare int page or a page-plus-id string array. Sharing first folds its inputs
 * into a ShareParam.
 */
package com.ralvitor.logic.speak;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

public class FreshNewsLogic {
    /**
     * Obtained from getFactory() once, when the object is built; every request method below
     * creates and sends its task through this instance.
     */
    HttpTaskFactory factory = HttpTaskFactory.getFactory();

    /**
     * 获取大家说
     * 
     * @param callback
     * @param startPage
     */
    public void getHotSpeaks(IDataCallback<BaseListInfo<FreshNewsInfo>> callback, int startPage) {
        IHttpTask task = factory.createTask(4129);
        task.setParams(startPage);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }

    /**
     * 获取创意征集
     * 
     * @param callback
     * @param startPage
     */
    public void getCreativeSpeaks(IDataCallback<BaseListInfo<FreshNewsInfo>> callback, int startPage) {
        IHttpTask task = factory.createTask(4130);
        task.setParams(startPage);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }

    /**
     * 获取最新说
     * 
     * @param callback
     * @param startPage
     */
    public void getLastedSpeaks(IDataCallback<BaseListInfo<FreshNewsInfo>> callback, int startPage) {
        IHttpTask task = factory.createTask(4131);
        task.setParams(startPage);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }
    
    /**
     * 获取排行榜用户
     * 
     * @param callback
     * @param startPage
     */
    public void getRankingUsers(IDataCallback<BaseListInfo<FreshNewsInfo>> callback, int startPage) {
        IHttpTask task = factory.createTask(4141);
        task.setParams(startPage);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }
    
    // 获取朋友说
    public void getFriendsSpeaks(IDataCallback<BaseListInfo<FreshNewsInfo>> callback, int startPage) {
        IHttpTask task = factory.createTask(4140);
        task.setParams(startPage);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }

    // 获取用户的想法
    public void getUserSpeaks(IDataCallback<BaseListInfo<FreshNewsInfo>> callback, int startPage, String userId) {
        IHttpTask task = factory.createTask(4143);
        // Page comes first and user id second, and string concatenation turns the page into text,
        // so page 2 with user "u9" gives {"2", "u9"}.
        String[] str = {
            startPage + "", userId
        };
        task.setParams(str);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }

    /** 获取我的关注-新鲜事 */
    public void getUserFavoriteSpeaks(IDataCallback<BaseListInfo<FreshNewsInfo>> callback, int startPage, String userId) {
        IHttpTask task = factory.createTask(4142);
        String[] str = {
            startPage + "", userId
        };
        task.setParams(str);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }

    // 删除新鲜事
    public void delFavoriteSpeaks(IDataCallback<String> callback, String id) {
        IHttpTask task = factory.createTask(4125);
        task.setParams(id);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }

    // 分享新鲜事
    public void shareFreshNews(String[] to_user_uids, String tab_id, String sns_names, IDataCallback<String> callback) {
        IHttpTask task = factory.createTask(4135);
        ShareParam param = new ShareParam();
        // The tab_name value is fixed here, so callers choose only tab_id.
        param.tab_name = "user_fresh_newses";
        param.tab_id = tab_id;
        // Recipients are set only when the array is non-null and non-empty; otherwise to_user_ids
        // keeps whatever value ShareParam starts with.
        if (to_user_uids != null && to_user_uids.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String str : to_user_uids) {
                sb.append(str).append(",");
            }
            // Removes the trailing comma the loop leaves: {"a", "b"} builds "a,b," and becomes
            // "a,b". The non-empty check above guarantees there is at least one comma to remove.
            sb.delete(sb.length() - 1, sb.length());
            param.to_user_ids = sb.toString();
        }
        param.sns_names = sns_names;
        task.setParams(param);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }
    
    /**
     * 获取新鲜事回复列表
     * @param page 页码
     * @param newsId 新鲜事id
     * @param callback
     */
    public void getFreshNewsReplies(int page, String newsId, IDataCallback<BaseListInfo<FreshNewsInfo>> callback) {
        IHttpTask task = factory.createTask(4146);
        task.setParams(new String[]{page+"", newsId});
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }
}
