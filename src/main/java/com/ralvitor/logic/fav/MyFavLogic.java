/*
 * Manages a user's favorites: adding an item, listing favorited merchants, goods and promotions
 * page by page, and deleting a favorite. Every method fetches a task from the factory cached at
 * construction and sets its parameters. It then sends the task with an anonymous IHttpCallback
 * that turns a null result into an error and otherwise forwards one field of the response handler.
 * Only addToMyFavPL goes through sendRequestOfSpecialPL; the rest use sendRequest. The list
 * methods take a start offset, and the add and delete methods return the handler's desc text.
 */
package com.ralvitor.logic.fav;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.parsers.GetFavGoodsHandler;
import com.ralvitor.http.parsers.GetFavPoisHandler;
import com.ralvitor.http.parsers.GetFavPromsHandler;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.http.tasks.AddToMyFavTask;
import com.ralvitor.http.tasks.DelMyFavTask;
import com.ralvitor.http.tasks.GetFavGoodsTask;
import com.ralvitor.http.tasks.GetFavPoisTask;
import com.ralvitor.http.tasks.GetFavPromsTask;
import com.ralvitor.logic.IDataCallback;

import java.util.ArrayList;

public class MyFavLogic {

        /**
         * Set once in the constructor and shared by all requests from this instance.
         */
        private HttpTaskFactory factory;

        public MyFavLogic() {
                factory = HttpTaskFactory.getFactory();
        }

        /**
         * 添加对象到我的收藏
         * 
         * @param params
         * @param dataCallback
         */
        public void addToMyFavPL(AddFavParams params, final IDataCallback<String> dataCallback) {

                // Uses the same task id as addToMyFav; this variant differs only in being sent
                // with sendRequestOfSpecialPL and a null file argument.
                AddToMyFavTask simpleTask = (AddToMyFavTask) factory.createTask(15728672);// 先获取task对象
                simpleTask.setParams(params);
                factory.sendRequestOfSpecialPL(new IHttpCallback() {
                        @Override
                        public void onGetData(Object[] data) {
                                // Null data or a null first element is redirected to this
                                // callback's own onError with a fixed message, so dataCallback
                                // gets an error instead of no reply.
                                if (data == null || data.length < 0 || data[0] == null) {
                                        onError("获取数据失败，请检查网络状态。");
                                        return;
                                }
                                // The cast assumes the task's result is a ResultHandler; only its
                                // desc string reaches the caller.
                                dataCallback.onGetData(((ResultHandler) data[0]).desc);
                        }

                        @Override
                        public void onError(String reason) {
                                dataCallback.onError(reason);
                        }
                }, null, simpleTask);// 执行该组的pl
        }

        /**
         * 添加对象到我的收藏
         * 
         * @param params
         * @param dataCallback
         */
        public void addToMyFav(AddFavParams params, final IDataCallback<String> dataCallback) {

                // Plain sendRequest path for the same add-to-favorites task; the parameters object
                // is passed through as given.
                AddToMyFavTask simpleTask = (AddToMyFavTask) factory.createTask(15728672);// 先获取task对象
                simpleTask.setParams(params);
                factory.sendRequest(new IHttpCallback() {
                        @Override
                        public void onGetData(Object[] data) {
                                if (data == null || data.length < 0 || data[0] == null) {
                                        onError("获取数据失败，请检查网络状态。");
                                        return;
                                }
                                dataCallback.onGetData(((ResultHandler) data[0]).desc);
                        }

                        @Override
                        public void onError(String reason) {
                                // Transport errors are forwarded unchanged, and the null-result
                                // case above reaches the caller through this same path.
                                dataCallback.onError(reason);
                        }
                }, simpleTask);
        }

        /**
         * 获取商家list
         */
        public void getFavPoiList(String userId, final IDataCallback<ArrayList<PoiInfo>> dataCallback, int start) {
                GetFavPoisTask simpleTask = (GetFavPoisTask) factory.createTask(15728659);// 先获取task对象
                simpleTask.setParams(userId);
                // Start is the paging offset, e.g. 0 for the first page; it is stored on the task
                // apart from the user id.
                simpleTask.setStart(start);
                factory.sendRequest(new IHttpCallback() {
                        @Override
                        public void onGetData(Object[] data) {
                                if (data == null || data.length < 0 || data[0] == null) {
                                        onError("获取数据失败，请检查网络状态。");
                                        return;
                                }
                                // The handler's list field is forwarded by reference, so the
                                // caller gets the same ArrayList object the handler holds.
                                dataCallback.onGetData(((GetFavPoisHandler) data[0]).list);
                        }

                        @Override
                        public void onError(String reason) {
                                dataCallback.onError(reason);
                        }
                }, simpleTask);
        }

        /**
         * 获取商品list
         */
        public void getFavGoods(String userId, final IDataCallback<ArrayList<GoodInfo>> dataCallback, int start) {
                // Goods favorites use their own task id and handler type; the flow otherwise
                // matches getFavPoiList.
                GetFavGoodsTask simpleTask = (GetFavGoodsTask) factory.createTask(15728661);// 先获取task对象
                simpleTask.setParams(userId);
                simpleTask.setStart(start);
                factory.sendRequest(new IHttpCallback() {
                        @Override
                        public void onGetData(Object[] data) {
                                if (data == null || data.length < 0 || data[0] == null) {
                                        onError("获取数据失败，请检查网络状态。");
                                        return;
                                }
                                // The cast must match the handler GetFavGoodsTask produces, or a
                                // ClassCastException is thrown inside this callback.
                                dataCallback.onGetData(((GetFavGoodsHandler) data[0]).list);
                        }

                        @Override
                        public void onError(String reason) {
                                dataCallback.onError(reason);
                        }
                }, simpleTask);
        }

        /**
         * 获取优惠list
         */
        public void getFavProms(String userId, final IDataCallback<ArrayList<PromInfo>> dataCallback, int start) {
                // Promotions follow the same pattern of user id plus start offset, with
                // GetFavPromsHandler unpacking the result.
                GetFavPromsTask simpleTask = (GetFavPromsTask) factory.createTask(4102);// 先获取task对象
                simpleTask.setParams(userId);
                simpleTask.setStart(start);
                factory.sendRequest(new IHttpCallback() {
                        @Override
                        public void onGetData(Object[] data) {
                                if (data == null || data.length < 0 || data[0] == null) {
                                        onError("获取数据失败，请检查网络状态。");
                                        return;
                                }
                                dataCallback.onGetData(((GetFavPromsHandler) data[0]).list);
                        }

                        @Override
                        public void onError(String reason) {
                                dataCallback.onError(reason);
                        }
                }, simpleTask);
        }

        /**
         * 删除收藏
         * 
         * @param favId
         *                要删除的收藏ID
         */
        public void delMyFav(String favId, final IDataCallback<String> dataCallback) {

                // The favorite id alone identifies what to delete; this method sends no user id.
                DelMyFavTask simpleTask = (DelMyFavTask) factory.createTask(15728666);// 先获取task对象
                simpleTask.setParams(favId);
                factory.sendRequest(new IHttpCallback() {
                        @Override
                        public void onGetData(Object[] data) {
                                if (data == null || data.length < 0 || data[0] == null) {
                                        onError("获取数据失败，请检查网络状态。");
                                        return;
                                }
                                // Deletion reports its outcome through the handler's desc text,
                                // the same field the add methods return.
                                dataCallback.onGetData(((ResultHandler) data[0]).desc);
                        }

                        @Override
                        public void onError(String reason) {
                                dataCallback.onError(reason);
                        }
                }, simpleTask);
        }
}
