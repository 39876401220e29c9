package app.tracking.link;

/**
 * Kinds of link action carried by LinkAction; callers refer to each constant directly by its name.
 */
public enum LinkType {
    TP_11st_GO_MinimallHome,
    TP_11st_GO_MinimallHomeCoupon,
    TP_11st_GO_ProductDetail, // 상품상세
    TP_11st_GO_11tocAlertSetting, // 알리미설정
    TP_11st_GO_OrderList, // 주문내역
    TP_11st_GO_OrderList_Ship, // 배송 조회
    TP_11st_GO_OrderList_Claim, // 클레임 조회
    TP_11st_GO_My11st,
    TP_11st_GO_ShareLink, // 공유하기
    TP_11st_Request_AppLink,
    TP_11st_Done_Auth_MDN, // 휴대폰 등록 성공
    TP_11st_Move_Url, // 특정 URL로 이동
    TP_11st_Go_Home, // 홈으로 이동
    TP_11st_Go_ExhibitionTab,
    TP_11st_Go_EventTab, // 이벤트 탭
    TP_11st_Selected_TosatMessage
}
