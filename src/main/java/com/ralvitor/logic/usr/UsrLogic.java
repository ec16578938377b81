/*
 * Sends user-related HTTP requests: login, registration, user search, friend lists, profile
 * lookup, invitations, privacy settings, adding and removing friends, private messages and nearby
 * users. Each method creates a task from the factory by numeric id, sets its parameters, and sends
 * it with an anonymous IHttpCallback. That callback unpacks the first element of the handler array
 * into the type the caller's IDataCallback expects. Login, registration and invite go through
 * sendRequestOfSpecialPL with a null middle argument; the others use sendRequest. Most adapters
 * turn a missing handler into onError with a fixed network-failure message, while login and
 * register forward only a handler that is present.
 */
package com.ralvitor.logic.usr;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.MyPrivicyInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.AbsParams;
import com.ralvitor.http.params.PrivateLetterParams;
import com.ralvitor.http.params.UserInviteParams;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.parsers.FindUsersHandler;
import com.ralvitor.http.parsers.GetFriendsHandler;
import com.ralvitor.http.parsers.GetMyPrivicyHandler;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.http.tasks.AddFriendTask;
import com.ralvitor.http.tasks.DelFriendTask;
import com.ralvitor.http.tasks.FindUsersTask;
import com.ralvitor.http.tasks.GetFriendsTask;
import com.ralvitor.http.tasks.GetMyPrivicyTask;
import com.ralvitor.http.tasks.GetPersonalInfoTask;
import com.ralvitor.http.tasks.SendMessageTask;
import com.ralvitor.http.tasks.UserInviteTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

import java.util.ArrayList;

public class UsrLogic {

    /**
     * Taken from getFactory() when the object is built and used by every method except login and
     * register, which fetch their own local reference.
     */
    private HttpTaskFactory factory = HttpTaskFactory.getFactory();

    /**
     * 登录
     */
    public void login(AbsParams params, IDataCallback<AbsTaskHandler> dataCallback, int taskName) {
        HttpTaskFactory factory = HttpTaskFactory.getFactory();
        IHttpTask task = factory.createTask(taskName);
        task.setParams(params);
        // taskName is an int id passed straight to createTask, so the caller picks which task
        // runs. The request goes through sendRequestOfSpecialPL with null as its middle argument.
        factory.sendRequestOfSpecialPL(new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                // Only a non-null first handler reaches the caller; a null or empty array produces
                // neither onGetData nor onError.
                if (null != handlers && handlers.length > 0 && handlers[0] != null) {
                    dataCallback.onGetData((AbsTaskHandler) handlers[0]);
                }
            }

            @Override
            public void onError(String msg) {
                dataCallback.onError(msg);
            }

        }, null, task);
    }

    /**
     * 注册
     */
    public void register(AbsParams params, IDataCallback<AbsTaskHandler> dataCallback, int taskName) {
        HttpTaskFactory factory = HttpTaskFactory.getFactory();
        IHttpTask simpleTask = factory.createTask(taskName);
        simpleTask.setParams(params);
        factory.sendRequestOfSpecialPL(new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                // Same flow as login, so an empty or null handler array likewise produces no
                // callback.
                if (null != handlers && handlers.length > 0 && handlers[0] != null) {
                    dataCallback.onGetData((AbsTaskHandler) handlers[0]);
                }
            }

            @Override
            public void onError(String msg) {
                dataCallback.onError(msg);
            }

        }, null, simpleTask);
    }

    /**
     * 根据昵称寻找用户信息列表
     */
    public void findUserList(int page, String nicknames, final IDataCallback<FindUsersHandler> dataCallback) {
        // The cast assumes the factory returns a FindUsersTask for this id; any other type throws
        // ClassCastException here, before any request is sent.
        FindUsersTask simpleTask = (FindUsersTask) factory.createTask(15728646);
        simpleTask.setParams(nicknames);
        simpleTask.setPage(page);
        factory.sendRequest(new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                if (null != handlers && handlers.length > 0 && handlers[0] != null) {
                    dataCallback.onGetData((FindUsersHandler) handlers[0]);
                } else {
                    // Calls this adapter's own onError, so a missing handler reaches the caller as
                    // dataCallback.onError with a fixed network-failure message instead of a null
                    // result.
                    onError("获取数据失败，请检查网络状态。");
                }
            }

            @Override
            public void onError(String msg) {
                dataCallback.onError(msg);
            }
        }, simpleTask);
    }

    /**
     * 获取用户好友列表
     * 
     * @param uId
     *        用户uid
     * @param dataCallback
     * @param page
     */
    public void getFriendList(String uId, final IDataCallback<ArrayList<UserInfo>> dataCallback, int page) {
        GetFriendsTask simpleTask = (GetFriendsTask) factory.createTask(15728663);
        simpleTask.setParams(uId);
        simpleTask.setStart(page);
        factory.sendRequest(new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                if (null != handlers && handlers.length > 0 && handlers[0] != null) {
                    // Only the handler's list field is delivered, so the caller never sees the
                    // GetFriendsHandler itself.
                    dataCallback.onGetData(((GetFriendsHandler) handlers[0]).list);
                } else {
                    onError("获取数据失败，请检查网络状态。");
                }
            }

            @Override
            public void onError(String msg) {
                dataCallback.onError(msg);
            }

        }, simpleTask);

    }

    /**
     * 通过用户的UID获取相应的记录
     * 
     * @param callback
     * @param usrId
     */
    public void getInfoByUserId(String usrId, final IDataCallback<UserInfo> callback) {
        GetPersonalInfoTask task = (GetPersonalInfoTask) factory.createTask(4115);
        task.setParams(usrId);
        IHttpCallback isrCallback = new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                // This check requires exactly one handler, which is stricter than the other
                // adapters: an array of two non-null handlers goes to onError instead of
                // delivering the first. The element itself is cast to UserInfo rather than read
                // from a handler field.
                if (null != handlers && handlers.length == 1 && handlers[0] != null) {
                    callback.onGetData((UserInfo) handlers[0]);
                } else {
                    onError("获取数据失败，请检查网络状态。");
                }
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
            
        };
        factory.sendRequest(isrCallback, task);
    }

    /**
     * 邀请好友
     * 
     * @param params
     * @param dataCallback
     */
    public void invite(UserInviteParams params, final IDataCallback<String> dataCallback) {
        UserInviteTask simpleTask = (UserInviteTask) factory.createTask(15728656);
        simpleTask.setParams(params);
        // Sent through sendRequestOfSpecialPL like login, but unlike login a missing handler is
        // reported as an error.
        factory.sendRequestOfSpecialPL(new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                if (null != handlers && handlers.length > 0 && handlers[0] != null) {
                    // The caller receives the ResultHandler's desc text, not a success flag;
                    // addFriend, delFriend and sendMsg unpack their results the same way.
                    dataCallback.onGetData(((ResultHandler) handlers[0]).desc);
                } else {
                    onError("获取数据失败，请检查网络状态。");
                }
            }

            @Override
            public void onError(String msg) {
                dataCallback.onError(msg);
            }
        }, null, simpleTask);

    }

    /**
     * 获取用户隐私设置
     * 
     * @param dataCallback
     */
    public void getPrivicy(final IDataCallback<MyPrivicyInfo> dataCallback) {
        // No parameters are set before sending, unlike every other task in this class.
        GetMyPrivicyTask simpleTask = (GetMyPrivicyTask) factory.createTask(15728657);
        IHttpCallback callBack = new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                if (null != handlers && handlers.length > 0 && handlers[0] != null) {
                    // Delivers only the handler's privicyInfo field.
                    dataCallback.onGetData(((GetMyPrivicyHandler) handlers[0]).privicyInfo);
                } else {
                    onError("获取数据失败，请检查网络状态。");
                }
            }

            @Override
            public void onError(String msg) {
                dataCallback.onError(msg);

            }
        };
        factory.sendRequest(callBack, simpleTask);

    }

    /**
     * 添加好友
     * 
     * @param memeberUid
     *        好友Id
     * @param dataCallback
     */
    public void addFriend(String memeberUid, final IDataCallback<String> dataCallback) {
        AddFriendTask simpleTask = (AddFriendTask) factory.createTask(15728650);
        simpleTask.setParams(memeberUid);
        factory.sendRequest(new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                if (null != handlers && handlers.length > 0 && handlers[0] != null) {
                    dataCallback.onGetData(((ResultHandler) handlers[0]).desc);
                } else {
                    onError("获取数据失败，请检查网络状态。");
                }
            }

            @Override
            public void onError(String msg) {
                dataCallback.onError(msg);
            }
        }, simpleTask);
    }

    /**
     * 删除好友
     * 
     * @param memeberUid
     *        好友Id
     */
    public void delFriend(String memeberUid, final IDataCallback<String> dataCallback) {
        DelFriendTask simpleTask = (DelFriendTask) factory.createTask(15728664);
        simpleTask.setParams(memeberUid);
        // Mirrors addFriend except for the task id and task type, so both report the server's desc
        // text on success.
        factory.sendRequest(new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                if (null != handlers && handlers.length > 0 && handlers[0] != null) {
                    dataCallback.onGetData(((ResultHandler) handlers[0]).desc);
                } else {
                    onError("获取数据失败，请检查网络状态。");
                }
            }

            @Override
            public void onError(String msg) {
                dataCallback.onError(msg);
            }
        }, simpleTask);
    }

    /**
     * 发送私信
     * 
     * @param params
     * @param dataCallback
     */
    public void sendMsg(PrivateLetterParams params, final IDataCallback<String> dataCallback) {
        SendMessageTask simpleTask = (SendMessageTask) factory.createTask(15728667);
        simpleTask.setParams(params);
        // PrivateLetterParams is passed whole to the task; on success the caller gets the
        // ResultHandler desc, as with addFriend.
        factory.sendRequest(new IHttpCallback() {

            @Override
            public void onGetData(Object[] handlers) {
                if (null != handlers && handlers.length > 0 && handlers[0] != null) {
                    dataCallback.onGetData(((ResultHandler) handlers[0]).desc);
                } else {
                    onError("获取数据失败，请检查网络状态。");
                }
            }

            @Override
            public void onError(String msg) {
                dataCallback.onError(msg);
            }
        }, simpleTask);
    }

    /**
     * 获得附近的人
     * 
     * @param callback
     * @param page
     */
    public void getAroundUsers(final IDataCallback<BaseListInfo<UserInfo>> callback, int page) {
        // Unlike the other methods here, this one uses SingleTaskHttp instead of an inline adapter
        // and passes the page as an int.
        IHttpTask task = factory.createTask(4116);
        task.setParams(page);
        factory.sendRequest(new SingleTaskHttp(callback), task);
    }
}
