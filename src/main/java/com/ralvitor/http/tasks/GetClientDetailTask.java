/*
 * Builds the client detail request for one poi id and parses the XML reply into a
 * ClientDetailInfo. The handler tracks its place through section flags: startElement opens a
 * section by raising its flag and creating its list, and creates an item when that section's item
 * tag opens; endElement routes each closed tag to the open section or, outside all sections,
 * copies its text into a same-named public field by reflection. Text inside skin is a JSON
 * document that handlerSkinJson turns into the skinNew structure. All text gathers in one buffer
 * that is cleared after every closing tag.
 */
package com.ralvitor.http.tasks;

import android.util.Log;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.FocusInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.info.SkinNew;
import com.ralvitor.http.parsers.AbsHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetClientDetailTask implements
        IHttpTask<String> {

    public GetClientDetailTask() {

    }


    /**
     * Poi id placed in the request; setParams overwrites it, and it stays empty otherwise.
     */
    public String poi = "";

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getLabel()
     */
    @Override
    public String getLabel() {
        return "get_client_detail_v_3_0";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getParser()
     */
    @Override
    public AbsHandler<?> getParser() {
        return new MyHandler();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getSubUrl()
     */
    @Override
    public String getSubUrl() {
        // For poi 3 the body is a get_client_detail element holding poi_id 3.
        return "<i n='get_client_detail' v='3.0'><poi_id>" + poi + "</poi_id></i>";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#setParams(java.lang.Object)
     */
    @Override
    public void setParams(String o) {

        this.poi = o;
    }

    public static class MyHandler extends
            AbsHandler<ClientDetailInfo> {

        /**
         * True from the skin opening tag until its closing tag; while set, section tracking is
         * skipped and closing tags go to the JSON parser.
         */
        private boolean in_skin;

        /**
         * Like the other section flags below, raised when view_more opens and lowered in
         * handlerData when it closes.
         */
        private boolean in_more;

        private boolean in_prom;

        /**
         * Current promotion, created at each promotion tag and added to the list when it closes;
         * g, foc and bullet play the same role for goods, focus and bulletin items.
         */
        private PromInfo p;

        private boolean in_good;

        private GoodInfo g;

        private boolean in_focus;

        private FocusInfo foc;

        private boolean in_bulletin;

        private BulletinInfo bullet;

        /**
         * Result object; its skinNew member is filled in place without being created here, so
         * ClientDetailInfo must supply it.
         */
        private ClientDetailInfo info;

        private StringBuilder sb;

        public MyHandler() {

            info = new ClientDetailInfo();

            sb = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            // Checked first so that, once inside skin, none of the tags below can start a section.
            if ("skin".equals(localName)) {
                in_skin = true;
            }

            if (!in_skin) {
                if ("view_more".equals(localName)) { // 更多商铺
                    in_more = true;
                    info.view_more = new ClientDetailInfo.ViewMore();
                }else if ("promotions".equals(localName)) {// 获取商铺促销活动

                    in_prom = true;
                    info.promotions = new ArrayList<PromInfo>();
                } else if ("goodses".equals(localName)) {// 获取商铺所属商品

                    in_good = true;
                    info.recommended_goodses = new ArrayList<GoodInfo>();
                } else if ("focuses".equals(localName)) {// 获取焦点图

                    in_focus = true;
                    info.focuses = new ArrayList<FocusInfo>();
                } else if ("recommended_bulletins".equals(localName)) {// 推荐公告
                    in_bulletin = true;
                    info.recommended_bulletions = new ArrayList<BulletinInfo>();
                }

                // Item tags only count inside their own section, so a goods tag elsewhere creates
                // nothing.
                if (in_good && "goods".equals(localName)) {
                    g = new GoodInfo();
                }

                if (in_prom && "promotion".equals(localName)) {
                    p = new PromInfo();
                }

                if (in_focus && "focus".equals(localName)) {
                    foc = new FocusInfo();
                }

                if (in_bulletin && "bulletin".equals(localName)) {
                    bullet = new BulletinInfo();
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);

            // Every closing tag inside skin attempts a JSON parse of the buffered text; any
            // exception is swallowed, and parsing stops at that point.
            if (in_skin) {
                try {
                    handlerSkinJson();
                } catch (Exception e) {

                }
            }else{
                handlerData(localName);
            }


            // Cleared only after the handling above, so the skin closing tag itself is the one
            // that parses the skin's JSON text.
            if ("skin".equals(localName)) {
                in_skin = false;
            }

            // Cleared after every closing tag, so each element's text is read alone and a parent
            // sees only what follows its last child.
            sb.setLength(0);
        }

        @Override
        public ClientDetailInfo getParseredData() {
            return info;
        }

        /**
         * Checks sections in a fixed order, more, promotions, goods, focuses, bulletins, then top
         * level, so the first raised flag decides where a tag goes. Within a section, the
         * section's own closing tag lowers its flag, the item's closing tag appends the item, and
         * other tags set item fields; inside promotions, for example, the name closing tag sets
         * p.name and the promotion closing tag adds p.
         */
        private void handlerData(String localName) {
            if (in_more) {
                if ("view_more".equals(localName)) { // 更多商铺
                    in_more = false;
                } else {
                    try {
                        // Copies text into the public field of view_more whose name equals the
                        // tag; a tag with no such field, or a field that cannot take a String,
                        // throws and is ignored.
                        Field f = info.view_more.getClass().getField(localName);
                        f.set(info.view_more, sb.toString().trim());
                    } catch (Exception e) {

                    }

                }
            } else if (in_prom) { // 是否是促销活动

                if ("promotions".equals(localName)) {// 获取商铺促销活动

                    in_prom = false;
                } else if ("promotion".equals(localName)) {

                    info.promotions.add(p);
                } else if ("id".equals(localName)) {
                    p.id = sb.toString().trim();
                } else if ("name".equals(localName)) {
                    p.name = sb.toString().trim();
                } else if ("image_url".equals(localName)) {

                    p.img = sb.toString().trim();
                } else if ("start_date".equals(localName)) {
                    p.startTime = sb.toString().trim();
                } else if ("thru_date".equals(localName)) {
                    p.thru_date = sb.toString().trim();
                }
            } else if (in_good) { // 是否是商品列表

                if ("goodses".equals(localName)) {// 获取商铺所属商品

                    in_good = false;
                } else if ("goods".equals(localName)) {

                    info.recommended_goodses.add(g);
                } else if ("id".equals(localName)) {
                    g.id = sb.toString().trim();
                } else if ("price".equals(localName)) {
                    g.price = sb.toString().trim();
                } else if ("name".equals(localName)) {
                    g.name = sb.toString().trim();
                } else if ("image_url".equals(localName)) {

                    g.img = sb.toString().trim();
                }
            } else if (in_focus) { // 焦点图

                if ("focuses".equals(localName)) {// 获取焦点图

                    in_focus = false;
                } else if ("focus".equals(localName)) {

                    info.focuses.add(foc);
                } else if ("id".equals(localName)) {
                    foc.id = sb.toString().trim();
                } else if ("tab_id".equals(localName)) {
                    foc.tab_id = sb.toString().trim();
                } else if ("tab_name".equals(localName)) {
                    foc.tab_name = sb.toString().trim();
                } else if ("action_type".equals(localName)) {

                    foc.action_type = sb.toString().trim();
                } else if ("action_name".equals(localName)) {
                    foc.action_name = sb.toString().trim();
                } else if ("image_url".equals(localName)) {
                    foc.image_url = sb.toString().trim();
                }
            } else if (in_bulletin) { // 推荐公告

                if ("recommended_bulletins".equals(localName)) {// 推荐公告
                    in_bulletin = false;
                } else if ("bulletin".equals(localName)) {
                    info.recommended_bulletions.add(bullet);
                } else if ("id".equals(localName)) {
                    bullet.id = sb.toString().trim();
                } else if ("name".equals(localName)) {
                    bullet.name = sb.toString().trim();
                } else if ("info".equals(localName)) {
                    bullet.info = sb.toString().trim();
                } else if ("image_url".equals(localName)) {
                    bullet.image_url = sb.toString().trim();
                } else if ("reply_counts".equals(localName)) {
                    bullet.reply_counts = sb.toString().trim();
                } else if ("created_at".equals(localName)) {
                    bullet.created_at = sb.toString().trim();
                }

            } else {

                try {
                    // Any top-level tag whose name matches a public field of ClientDetailInfo gets
                    // its trimmed text, so a name closing tag fills info.name if that field
                    // exists; tags without a matching field are dropped by the empty catch.
                    Field f = info.getClass().getField(localName);
                    f.set(info, sb.toString().trim());
                } catch (Exception e) {

                }
            }

        }

        /**
         * Reads the buffered text as one JSON object and fills info.skinNew part by part:
         * bg_colors, tags, menu_bar, sns, functions and pages. Array parts are sized to their JSON
         * arrays and replaced only when the array is present; tags and menu_bar are always
         * replaced with new objects even if their keys are absent, and sns only when present. An
         * error at any step, including an array element that is not an object, ends the method and
         * leaves parts assigned earlier in place.
         */
        private void handlerSkinJson() throws JSONException {

            final JSONObject obj = new JSONObject(sb.toString().trim());

            final JSONArray bg_colors_array = obj.optJSONArray("bg_colors");
            if(bg_colors_array != null) {
                // Array length matches the JSON array, so three colors give indexes 0 to 2.
                info.skinNew.bg_colors = new SkinNew.bg_colors[bg_colors_array.length()];
                for (int i = 0; i < bg_colors_array.length(); i++) {
                    JSONObject objTemp = (JSONObject) bg_colors_array.get(i);
                    info.skinNew.bg_colors[i] = new SkinNew.bg_colors();
                    // optString gives an empty string for a missing key rather than null.
                    info.skinNew.bg_colors[i].color = objTemp.optString("color");
                    info.skinNew.bg_colors[i].name = objTemp.optString("name");
                    info.skinNew.bg_colors[i].push_down_color = objTemp.optString("push_down_color");
                }
            }

            // Created before the key check, so a missing tags object still leaves an empty tags
            // holder.
            info.skinNew.tags = new SkinNew.tags();
            final JSONObject tagJ = obj.optJSONObject("tags");
            if (tagJ != null) {
                info.skinNew.tags.bulletin = tagJ.optString("bulletin");
                info.skinNew.tags.column = tagJ.optString("column");
                info.skinNew.tags.goods = tagJ.optString("goods");
                info.skinNew.tags.insure = tagJ.optString("insure");
                info.skinNew.tags.more = tagJ.optString("more");
                info.skinNew.tags.promotion = tagJ.optString("promotion");
                info.skinNew.tags.group = tagJ.optString("group");
            }

            info.skinNew.menu_bar = new SkinNew.menu_bar();
            final JSONObject menuBarJ = obj.optJSONObject("menu_bar");
            if(menuBarJ != null) {
                final JSONArray industriesJArr = menuBarJ.optJSONArray("industries");
                if(industriesJArr != null) {
                    // Each industry holds its own apps array; the nested loop uses k for
                    // industries and i for apps.
                    info.skinNew.menu_bar.industries = new SkinNew.industry[industriesJArr.length()];
                    for (int k = 0; k < industriesJArr.length(); k++) {
                        JSONObject industryJ = (JSONObject) industriesJArr.get(k);
                        info.skinNew.menu_bar.industries[k] = new SkinNew.industry();
                        info.skinNew.menu_bar.industries[k].name = industryJ.optString("name");
                        final JSONArray appsJArr = industryJ.optJSONArray("apps");
                        if(appsJArr != null) {
                            info.skinNew.menu_bar.industries[k].apps = new SkinNew.apps[appsJArr.length()];
                            for (int i = 0; i < appsJArr.length(); i++) {
                                info.skinNew.menu_bar.industries[k].apps[i] = new SkinNew.apps();
                                JSONObject appArr = (JSONObject) appsJArr.get(i);
                                // Each apps entry wraps its data under an app key, so the values
                                // read sit one level deeper than the array element.
                                JSONObject appJ = appArr.optJSONObject("app");
                                info.skinNew.menu_bar.industries[k].apps[i].app = new SkinNew.app();
                                info.skinNew.menu_bar.industries[k].apps[i].app.menu_id = appJ.optString("menu_id");
                                info.skinNew.menu_bar.industries[k].apps[i].app.name = appJ.optString("name");
                            }
                        }
                    }
                }
                final JSONArray meunsArr = menuBarJ.optJSONArray("menus");
                if(meunsArr != null) {
                    info.skinNew.menu_bar.menus = new SkinNew.menus[meunsArr.length()];
                    for(int i=0;i<meunsArr.length();i++){
                        JSONObject menusJ = (JSONObject) meunsArr.get(i);
                        // Menus follow the same wrapping, with each entry's data under a menu key.
                        JSONObject menuJ = menusJ.optJSONObject("menu");
                        info.skinNew.menu_bar.menus[i] = new SkinNew.menus();
                        info.skinNew.menu_bar.menus[i].menu = new SkinNew.menu();
                        info.skinNew.menu_bar.menus[i].menu.name = menuJ.optString("name");
                    }
                }
            }

            final JSONObject snsObj = obj.optJSONObject("sns");
            if(snsObj != null) {
                info.skinNew.sns = new SkinNew.sns();
                // Replaced only when sns is present, so a skin without it keeps whatever sns held
                // before.
                info.skinNew.sns.position = snsObj.optString("position");
            }

            final JSONArray functionsArrJ = obj.optJSONArray("functions");
            if(functionsArrJ != null) {
                info.skinNew.functions = new SkinNew.functions[functionsArrJ.length()];
                for (int i = 0; i < functionsArrJ.length(); i++) {
                    info.skinNew.functions[i] = new SkinNew.functions();
                    info.skinNew.functions[i].function = new SkinNew.function();
                    final JSONObject functionsJ = (JSONObject) functionsArrJ.get(i);
                    // Each functions entry wraps its data under a function key; order is kept as a
                    // string.
                    final JSONObject functionJ = functionsJ.optJSONObject("function");
                    info.skinNew.functions[i].function.style = functionJ.optString("style");
                    info.skinNew.functions[i].function.name = functionJ.optString("name");
                    info.skinNew.functions[i].function.order = functionJ.optString("order");
                }
            }

            final JSONArray pagesArr = obj.optJSONArray("pages");
            if(pagesArr != null) {
                info.skinNew.pages = new SkinNew.pages[pagesArr.length()];
                for (int i = 0; i < pagesArr.length(); i++) {
                    info.skinNew.pages[i] = new SkinNew.pages();
                    info.skinNew.pages[i].page = new SkinNew.page();
                    final JSONObject pagesJ = (JSONObject) pagesArr.get(i);
                    // Each pages entry wraps its data under a page key.
                    final JSONObject pageJ = pagesJ.optJSONObject("page");
                    info.skinNew.pages[i].page.style = pageJ.optString("style");
                    info.skinNew.pages[i].page.name = pageJ.optString("name");
                }
            }
            Log.i("json", "---------end-----");

        }
    }


}
