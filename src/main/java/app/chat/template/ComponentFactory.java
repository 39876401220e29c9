/*
 * Maps the "comp" field of a JSON component description to a view class name, then builds that
 * view by reflection. parseComponent must run first. It clears and refills componentType and
 * componentSuffix, which getClassName, getSuffix and createView read afterwards. createView loads
 * the class through this class's loader, calls its Context-only constructor and assigns the given
 * id. A type left as "custom" (no matching s-type) or "a-btn" makes parseComponent return false,
 * so callers can tell it cannot be created directly.
 */
package app.chat.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.view.TalkPlusEditText;
import com.skplanet.ec2sdk.view.imageview.TalkPlusImageView;
import com.skplanet.ec2sdk.view.smt.CartView;
import com.skplanet.ec2sdk.view.smt.CouponView;
import com.skplanet.ec2sdk.view.smt.GradeView;
import com.skplanet.ec2sdk.view.smt.LikeView;
import com.skplanet.ec2sdk.view.smt.OldPriceView;
import com.skplanet.ec2sdk.view.smt.PriceView;
import com.skplanet.ec2sdk.view.smt.TalkPlusButton;
import com.skplanet.ec2sdk.view.smt.TalkPlusHorizontalScrollView;
import com.skplanet.ec2sdk.view.smt.TalkPlusLayerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComponentFactory {

    /**
     * Type values that parseComponent leaves untranslated; finding the final type in this list
     * makes parseComponent return false.
     */
    private final List<String> customTypes = new ArrayList<>(Arrays.asList("custom", "a-btn"));
    private String componentType;
    private String componentSuffix;

    private String resolveClassName() {
        // Names without a dot are taken as simple names in android.widget, so "Button" becomes
        // "android.widget.Button". Class names set by parseComponent are fully qualified and pass
        // through unchanged. An unknown comp value such as "foo" is stored as-is and resolves to
        // "android.widget.foo".
        return getClassName().contains(".") ? getClassName() : "android.widget." + getClassName();
    }

    public String getClassName() {
        return TextUtils.isEmpty(componentType) ? "" : componentType;
    }

    public String getSuffix() {
        return TextUtils.isEmpty(componentSuffix) ? "" : componentSuffix;
    }

    /**
     * Resets both fields to empty strings so one parse's result cannot leak into the next;
     * parseComponent calls this first.
     */
    public void clear() {
        componentType = "";
        componentSuffix = "";
    }

    public View createView(Context context, @IdRes int viewId) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // A null context yields null rather than an exception.
        if (context == null) return null;
        // Passing false loads the class without initializing it at this point. asSubclass throws
        // ClassCastException when the resolved class is not a View, and Class.forName throws
        // ClassNotFoundException for unknown names.
        Class<? extends View> type = Class.forName(resolveClassName(), false, ComponentFactory.class.getClassLoader()).asSubclass(View.class);
        // The view class needs a public constructor taking only a Context; otherwise
        // NoSuchMethodException is thrown.
        Constructor<? extends View> ctor = type.getConstructor(android.content.Context.class);
        View view = ctor.newInstance(context);
        view.setId(viewId);
        return view;
    }

    /**
     * JSON 데이터의 comp 값으로 생성할 뷰의 클래스 이름을 정한다.<br/>
     * 직접 생성할 수 없는 타입이면 false 를 반환한다.
     */
    public Boolean parseComponent(JsonObject data) {
        clear();
        // A missing "comp" gives "", which matches no case and is stored as an empty type.
        String type = data.optString("comp", "");
        String name = "";
        // "타입/이름" 형태이면 둘로 나눈다.
        if (type.contains("/")) {
            // Splits at the first slash: "text/title" gives type "text" and suffix "title", and
            // "a/b/c" gives type "a" and suffix "b/c".
            name = type.substring(type.indexOf("/") + 1);
            type = type.substring(0, type.indexOf("/"));
        }
        // Several keys share a class: layout and divide both give LinearLayout, and blank,
        // fillLayout and line all give a plain View. Values not listed keep their text unchanged.
        switch (type) {
            case "layout":
                type = LinearLayout.class.getName();
                break;
            case "relative":
                type = RelativeLayout.class.getName();
                break;
            case "divide":
                type = LinearLayout.class.getName();
                break;
            case "item":
                type = FrameLayout.class.getName();
                break;
            case "blank":
                // 빈 공간 만들기
                type = View.class.getName();
                break;
            case "fillLayout":
                // 꽉 차게 빈 공간 만들기
                type = View.class.getName();
                break;
            case "line":
                type = View.class.getName();
                break;
            case "image":
                // 이미지
                type = TalkPlusImageView.class.getName();
                break;
            case "text":
                // 텍스트
                type = TextView.class.getName();
                break;
            case "editbox":
                // 텍스트 입력
                type = TalkPlusEditText.class.getName();
                break;
            case "btn":
                // 버튼
                type = TalkPlusButton.class.getName();
                break;
            case "horizon":
                // 가로 스크롤
                type = TalkPlusHorizontalScrollView.class.getName();
                break;
            case "a-btn":
                type = "a-btn";
                break;
            case "custom":
                // Only grade and price are translated; any other subtype leaves type as "custom",
                // which is in customTypes.
                String subtype = data.getString("s-type");
                switch (subtype) {
                    case "grade":
                        type = GradeView.class.getName();
                        break;
                    case "price":
                        // Inside custom, price maps to OldPriceView, while the top-level "price"
                        // case maps to PriceView.
                        type = OldPriceView.class.getName();
                        break;
                    default:
                        break;
                }
                break;
            case "coupon":
                // 쿠폰
                type = CouponView.class.getName();
                break;
            case "grade":
                type = GradeView.class.getName();
                break;
            case "like":
                type = LikeView.class.getName();
                break;
            case "layer":
                type = TalkPlusLayerView.class.getName();
                break;
            case "cart":
                // 장바구니
                type = CartView.class.getName();
                break;
            case "price":
                type = PriceView.class.getName();
                break;
        }

        componentType = type;
        componentSuffix = name;

        // "a-btn" and an untranslated "custom" return false; every other value returns true,
        // including unknown names that createView may then fail to load.
        return !customTypes.contains(type);
    }

}
