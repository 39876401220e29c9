/*
 * Stores chat data in a local SQLite file. It builds the full schema on first open, migrates older
 * files step by step, and converts rows to and from Chat, ChatRoom and Member objects. The
 * constructor opens one writable handle and keeps it in database; getMembers, clearAllTables and
 * migrateContentVersion work through that handle, while onCreate and onUpgrade use the one
 * SQLiteOpenHelper passes in. Identifying fields (seller, buyer, writer, buddy, owner, operator,
 * member usn and name) and message content pass through CryptoUtil when written or read. For that
 * reason, chatToValues/cursorToChat and roomToValues/cursorToRoom have to stay symmetric. In
 * chat_content, the version column records whether content is already encrypted, and
 * migrateContentVersion raises older rows to 1.
 */
package app.chat.db;

import app.res.ChatConfig;
import app.chat.room2.SessionSync;
import app.util.CryptoUtil;
import app.util.MemberNameComparator;
import app.util.RoomMembers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.RoomData.Member;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so opening the file runs onCreate or onUpgrade. The row converters are
 * package-private and encodeText/normalizeText are protected, so only this package or subclasses
 * can reach them.
 */
public class ChatDbHelper extends SQLiteOpenHelper {
    /**
     * This is the writable handle opened in the constructor. getMembers, clearAllTables and
     * migrateContentVersion use it, and cursorToRoom reaches it through getMembers. It stays open
     * until close() and is never reopened afterwards.
     */
    SQLiteDatabase database = null;
    /**
     * Protected so that subclasses can reach the Context passed at construction.
     */
    protected Context context;

    /**
     * getWritableDatabase is called before the constructor returns. It makes SQLiteOpenHelper run
     * onCreate on a new file, or onUpgrade when version is above the stored one. A failing
     * migration therefore throws out of the constructor, and every later query on database sees
     * the migrated schema.
     */
    ChatDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        database = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // The cached handle is closed first, then the helper's own reference. Any method here that
        // uses database fails after this, because the field is not reopened.
        database.close();
        super.close();
    }


    /**
     * Builds the complete current schema in one pass for a fresh file. It must already hold every
     * column and index that the onUpgrade steps add, so a new migration also has to extend the
     * matching CREATE statement here. The version columns of chat_room and chat_content default to
     * 1 here, so new chat_content rows already count as migrated for migrateContentVersion.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /**
         * 샵 프로필
         */
        db.execSQL("CREATE TABLE seller_profile( _id INTEGER PRIMARY KEY AUTOINCREMENT,seller         VARCHAR(50),usn            VARCHAR(50),server_name    VARCHAR(100),local_name     VARCHAR(100),seller_name    VARCHAR(60),seller_id      VARCHAR(60),favorite       CHAR(1),recommend      CHAR(1),recent         CHAR(1),is_friend      CHAR(1),official       CHAR(1),official_type  CHAR(2),tel            VARCHAR(100),avg_delivery   VARCHAR(100),recent_sell    VARCHAR(100),grade          VARCHAR(100),update_time    datetime,display        CHAR(1),profile_image  VARCHAR(100),prod_thumb     VARCHAR(100),prod_list              TEXT,is_favorite_coupon  CHAR(1),profile_background  VARCHAR(100),shop_no            VARCHAR(20),coupon_issue_time  datetime DEFAULT 0,seller_profile_enter_time   datetime DEFAULT 0,request_time       datetime DEFAULT 0,recent_time        datetime DEFAULT 0,recommend_time     datetime DEFAULT 0,favorite_time      datetime DEFAULT 0,type               CHAR(1) DEFAULT S,seller_profile_name VARCHAR(60));");

        /**
         * 생성 처리가 완료된 상담 리스트
         */
        db.execSQL("CREATE TABLE room_state( _id INTEGER PRIMARY KEY AUTOINCREMENT,seller                 VARCHAR(50),is_created             VARCHAR(10));");

        /**
         * 상담하기 리스트
         */
        db.execSQL("CREATE TABLE chat_room ( _id INTEGER PRIMARY KEY AUTOINCREMENT,part                   VARCHAR(1),room                   VARCHAR(50),owner                  VARCHAR(50),members                TEXT,memo                   VARCHAR(100),seller                 VARCHAR(50),buyer                  VARCHAR(50),room_id                INTEGER,prod_code              VARCHAR(50),seller_state           CHAR(1),buyer_state            CHAR(1),seller_block           CHAR(1),buyer_block            CHAR(1),last_content           TEXT,unread_count           INTEGER,create_time            datetime default current_timestamp,update_time            datetime default current_timestamp,last_message_time      datetime ,chatroom_into_time     datetime,message_delete_time    datetime,prod_title             VARCHAR(100),prod_name              VARCHAR(100),prod_thumb             VARCHAR(100),seller_name            VARCHAR(100),buyer_name             VARCHAR(100),seller_image           VARCHAR(100),division               VARCHAR(10),category               VARCHAR(10),last_type              VARCHAR(1),seller_phone_number    VARCHAR(100),lrtime                 datetime,request_time           VARCHAR(100),buyer_lrtime           datetime,seller_lrtime          datetime,consult_info           TEXT,operator               VARCHAR(50),push_flag              VARCHAR(1),exit_flag              VARCHAR(1),etc                    TEXT,state                  CHAR(2),keypad_block           TEXT,version                INTEGER DEFAULT "
                + String.valueOf(1) + ",buyer_push_msg_yn      VARCHAR(1));");

        // create indexes
        db.execSQL("CREATE INDEX room_seller_buyer_idx ON chat_room(seller, buyer); ");
        // The index names match the ones the version 3 upgrade step creates, so fresh and upgraded
        // files end up with the same index set.
        db.execSQL("CREATE INDEX room_create_roomID_idx ON chat_room(room); ");
        db.execSQL("CREATE INDEX room_buyer_state_idx ON chat_room(buyer_state); ");

        // 상담방 참여자 정보
        db.execSQL("CREATE TABLE member ( _id INTEGER PRIMARY KEY AUTOINCREMENT,room                   VARCHAR(50),usn                    VARCHAR(50),name                   VARCHAR(100),profile_name           VARCHAR(100),email                  VARCHAR(100),profile_image          VARCHAR(255),type                   CHAR(1),push_flag              CHAR(1),exit_flag              CHAR(1),input_flag             CHAR(1),block_flag             CHAR(1),opponent_block_flag    CHAR(1),official               CHAR(2),official_type          CHAR(2),lrtime                 datetime,update_time            datetime);");
        // The member table is looked up by room in getMembers; this composite index starts with
        // room, so that lookup can use it.
        db.execSQL("CREATE INDEX member_room_usn_idx ON member(room, usn); ");

        ///// 채팅 메시지
        db.execSQL("CREATE TABLE chat_content (_id INTEGER PRIMARY KEY AUTOINCREMENT,part                   VARCHAR(1),writer                 VARCHAR(50),seller                 VARCHAR(50),buyer                  VARCHAR(50),buddy                  VARCHAR(50),room                   VARCHAR(50),uuid                   VARCHAR(40),content                TEXT,type                   CHAR(1),width                  INT(10),height                 INT(10),filepath               VARCHAR(255),prod_image             VARCHAR(255),prod_name              VARCHAR(255),prod_code              INT(10),send                   INTEGER DEFAULT 0,read                   INTEGER DEFAULT 0,create_time            datetime default current_timestamp,prod_price             VARCHAR(30),horizontalScrollYN     CHAR(1),deleteYN               CHAR(1),update_count           INTEGER DEFAULT 0,version                INTEGER DEFAULT "
                + String.valueOf(1) + ",etc                    TEXT);");

        // create indexes
        db.execSQL("CREATE INDEX chat_uuid_idx ON chat_content(uuid); ");
        db.execSQL("CREATE INDEX chat_seller_buyer_idx ON chat_content(seller, buyer); ");
        db.execSQL("CREATE INDEX chat_room_idx ON chat_content(room); ");
        db.execSQL("CREATE INDEX chat_seller_buyer_writer_read_idx ON chat_content(seller, buyer, writer, read); ");
        db.execSQL("CREATE INDEX chat_seller_buyer_type_time_idx ON chat_content(seller, buyer, type, create_time); ");
        db.execSQL("CREATE INDEX chat_room_type_time_idx ON chat_content(room, type, create_time); ");

        // The version 2 upgrade creates this table without coupon_type_name and the version 3 step
        // adds it, so both paths end with the same columns.
        db.execSQL("CREATE TABLE coupon (_id INTEGER PRIMARY KEY AUTOINCREMENT,seller                 VARCHAR(50),coupon_no              VARCHAR(20),coupon_name            VARCHAR(255),coupon_kind            VARCHAR(255),coupon_type            VARCHAR(1),coupon_type_name       VARCHAR(255),discount_amount        INT(20),discount_ratio         INT(10),max_discount_amount    INT(20),issue_begin_date       datetime default current_timestamp,issue_end_date         datetime default current_timestamp,limite_type            VARCHAR(10),issue_limit_qty        VARCHAR(3),effect_begin_date      datetime default current_timestamp,effect_end_date        datetime default current_timestamp,remain_qty             INT(20),is_duplicate_discount  VARCHAR(1),coupon_issue_name      VARCHAR(255));");

        // 상담방 관리 정보
        db.execSQL("CREATE TABLE chat_option ( _id INTEGER PRIMARY KEY AUTOINCREMENT,title                  VARCHAR(100),seller                 VARCHAR(50),buyer                  VARCHAR(50),prod_code              VARCHAR(50),state                  CHAR(1),last_content_no        INTEGER DEFAULT 0,create_time datetime default current_timestamp);");

        // 관심리스트
        db.execSQL("CREATE TABLE like ( _id INTEGER PRIMARY KEY AUTOINCREMENT,like_id                VARCHAR(100),state                  VARCHAR(100));");

        // 테마 테이블
        db.execSQL("CREATE TABLE theme ( _id INTEGER PRIMARY KEY AUTOINCREMENT,seller                 VARCHAR(100),theme                  TEXT,update_time            datetime);");

        // theme and recent_search are also created by the version 15 upgrade step, friend_profile
        // by step 23 and download_coupon by step 24. Their column lists must stay identical to the
        // ones here.
        db.execSQL("CREATE TABLE recent_search ( _id INTEGER PRIMARY KEY AUTOINCREMENT,keyword                VARCHAR(20),update_time            datetime);");

        db.execSQL("CREATE TABLE friend_profile( _id INTEGER PRIMARY KEY AUTOINCREMENT,usn            VARCHAR(50),name           VARCHAR(100),profile_name   VARCHAR(100),profile_image  VARCHAR(100),profile_message VARCHAR(100),official       VARCHAR(1),priority       INT(10));");

        // Same definition as the version 24 upgrade step.
        db.execSQL("CREATE TABLE download_coupon ( _id INTEGER PRIMARY KEY AUTOINCREMENT,uuid                   VARCHAR(40),coupon_info            TEXT);");
    }

    // upgrade db
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //범위가 더 높을 경우
        if( newVersion > oldVersion ) {
            // Steps are cumulative: a block runs when oldVersion is below its number, and blocks
            // run in ascending order. For example, a file at version 2 upgraded to 25 runs every
            // block from 2 through 24. Blocks up to version 6 alter tables without checking, so
            // they depend on the file really being at oldVersion. Most later additions check
            // hasColumn first, so that an existing column does not make ALTER TABLE fail.
            // SQLiteOpenHelper only calls onUpgrade when the requested version is higher, so the
            // outer guard holds whenever this method runs.
            if(oldVersion < 2) {
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN seller_name varchar(60);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN seller_profile_name varchar(60);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN seller_id varchar(60);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN buyer_push_msg_yn varchar(1)");
                db.execSQL("ALTER TABLE chat_content ADD COLUMN prod_price  varchar(30);");
                db.execSQL("ALTER TABLE chat_content ADD COLUMN etc         text;");

                // Created without coupon_type_name; the version 3 step adds that column, giving
                // the same columns as onCreate.
                db.execSQL("CREATE TABLE coupon (_id INTEGER PRIMARY KEY AUTOINCREMENT,seller                 VARCHAR(50),coupon_no              VARCHAR(20),coupon_name            VARCHAR(255),coupon_kind            VARCHAR(255),coupon_type            VARCHAR(1),discount_amount        INT(20),discount_ratio         INT(10),max_discount_amount    INT(20),issue_begin_date       datetime default current_timestamp,issue_end_date         datetime default current_timestamp,limite_type            VARCHAR(10),issue_limit_qty        VARCHAR(3),effect_begin_date      datetime default current_timestamp,effect_end_date        datetime default current_timestamp,remain_qty             INT(20),is_duplicate_discount  VARCHAR(1),coupon_issue_name      VARCHAR(255));");
            }
            if(oldVersion < 3) {

                // Only this upgrade step creates the buddy table and its two indexes; the version
                // 14 step later empties it.
                db.execSQL("CREATE TABLE buddy ( _id INTEGER PRIMARY KEY AUTOINCREMENT,usn                    VARCHAR(20),contact_name           VARCHAR(100),mdn                    VARCHAR(15),server_profile_name    VARCHAR(100),state                  VARCHAR(2),block_flag             VARCHAR(1),buddy_block_flag       VARCHAR(1),profile_image          VARCHAR(255),is_mdn                 VARCHAR(1),update_time            datetime);");
                db.execSQL("CREATE INDEX buddy_usn_idx ON buddy(usn); ");
                db.execSQL("CREATE INDEX buddy_block_flag_state_idx ON buddy(block_flag, state); ");

                // 상담방 참여자 정보
                db.execSQL("CREATE TABLE member ( _id INTEGER PRIMARY KEY AUTOINCREMENT,room                   VARCHAR(50),usn                    VARCHAR(50),name                   VARCHAR(100),profile_image          VARCHAR(255),push_flag              CHAR(1),exit_flag              CHAR(1),lrtime                 datetime,update_time            datetime);");
                // The member table is created here with fewer columns than onCreate's version.
                // Step 5 adds profile_name, email, type, block_flag, input_flag and
                // opponent_block_flag, and step 23 adds official and official_type.
                db.execSQL("CREATE INDEX member_room_usn_idx ON member(room, usn); ");

                // 컬럼 추가
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN favorite          CHAR(1);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN recommend         CHAR(1);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN tel               VARCHAR(100);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN avg_delivery      VARCHAR(100);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN recent_sell       VARCHAR(100);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN grade             VARCHAR(100);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN update_time       datetime;");

                db.execSQL("ALTER TABLE chat_room ADD COLUMN part                   VARCHAR(1);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN room                   VARCHAR(50);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN owner                  VARCHAR(50);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN members                TEXT;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN room_id                INTEGER;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN seller_block           CHAR(1);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN buyer_block            CHAR(1);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN lrtime                 datetime;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN request_time           VARCHAR(100);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN buyer_lrtime           datetime;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN seller_lrtime          datetime;");
                db.execSQL("CREATE INDEX room_create_roomID_idx ON chat_room(room); ");
                db.execSQL("CREATE INDEX room_buyer_state_idx   ON chat_room(buyer_state); ");

                db.execSQL("ALTER TABLE chat_content ADD COLUMN part                VARCHAR(1);");
                db.execSQL("ALTER TABLE chat_content ADD COLUMN room                VARCHAR(50);");
                db.execSQL("ALTER TABLE chat_content ADD COLUMN buddy               VARCHAR(50);");
                db.execSQL("CREATE INDEX chat_room_type_time_idx ON chat_content(room, type, create_time); ");
                db.execSQL("CREATE INDEX chat_seller_buyer_type_time_idx ON chat_content(seller, buyer, type, create_time); ");

                // coupon table
                db.execSQL("ALTER TABLE coupon ADD COLUMN coupon_type_name          VARCHAR(255);");

                // The encryption passes come after the ALTER statements above, because
                // encodeChatRoomFields reads the part column that this same step adds to
                // chat_room.
                encodeChatRoomFields(db);
                encodeChatContentFields(db);

                // seller_profile rows are deleted here rather than encrypted.
                db.delete("seller_profile", null, null);
            }

            // Both flags are added without a default, so existing messages hold NULL in them.
            if(oldVersion < 4) {
                db.execSQL("ALTER TABLE chat_content ADD COLUMN horizontalScrollYN           CHAR(1);");
                db.execSQL("ALTER TABLE chat_content ADD COLUMN deleteYN                     CHAR(1);");
            }

            // Step 5 adds room columns; VCHAR is not a built-in SQLite type name, and SQLite
            // accepts any declared type name when adding a column.
            if(oldVersion < 5) {
                db.execSQL("ALTER TABLE chat_room ADD COLUMN consult_info             TEXT;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN etc                      TEXT;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN state                    CHAR(2);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN operator                 VCHAR(50)");

                db.execSQL("ALTER TABLE chat_room ADD COLUMN division                 VCHAR(10)");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN category                 VCHAR(10)");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN push_flag                VCHAR(1)");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN exit_flag                VCHAR(1)");

                db.execSQL("ALTER TABLE member ADD COLUMN profile_name                VARCHAR(100);");
                db.execSQL("ALTER TABLE member ADD COLUMN email                       VARCHAR(100);");
                db.execSQL("ALTER TABLE member ADD COLUMN type                        CHAR(1);");
                db.execSQL("ALTER TABLE member ADD COLUMN block_flag                  CHAR(1);");
                db.execSQL("ALTER TABLE member ADD COLUMN input_flag                  CHAR(1);");
                db.execSQL("ALTER TABLE member ADD COLUMN opponent_block_flag         CHAR(1);");
                // Once the new columns exist, every chat_room row is deleted. member and
                // chat_content rows are kept.
                db.delete("chat_room", null, null);
            }

            if (oldVersion < 6) {
                // Added without a DEFAULT. On upgraded files, existing rows and later inserts that
                // omit version hold NULL, unlike fresh files where onCreate's default is 1.
                db.execSQL("ALTER TABLE chat_room ADD COLUMN version                       INTEGER");
            }

            if (oldVersion < 7) {
                // The hasColumn check lets this step run on a file that already has the column,
                // where a plain ALTER TABLE would throw a duplicate column error.
                if(!hasColumn(db, "chat_room", "keypad_block"))
                    db.execSQL("ALTER TABLE chat_room ADD COLUMN keypad_block                   TEXT;");
            }


            // Creates the like table with the same columns as onCreate.
            if( oldVersion < 8) {
                db.execSQL("CREATE TABLE like ( _id INTEGER PRIMARY KEY AUTOINCREMENT,like_id                VARCHAR(100),state                  VARCHAR(100));");
            }

            // 중복 생성 방지용
            if( oldVersion < 9  && !hasColumn(db, "chat_content", "update_count")) {
                // Here the hasColumn check is part of the block condition. DEFAULT 0 gives
                // existing messages an update_count of 0 instead of NULL.
                db.execSQL("ALTER TABLE chat_content ADD COLUMN update_count INTEGER DEFAULT 0;");
            }

            if( oldVersion < 10) {
                // display and is_favorite_coupon are given a default, so existing seller_profile
                // rows get it rather than NULL.
                if(!hasColumn(db, "seller_profile", "display"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN display CHAR(1) DEFAULT N;");

                if(!hasColumn(db, "seller_profile", "profile_image"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN profile_image VARCHAR(100);");
            }
            if( oldVersion < 11 ) {
                if(!hasColumn(db, "seller_profile", "is_favorite_coupon"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN is_favorite_coupon CHAR(1) DEFAULT N;");
            }

            if( oldVersion < 12 ) {
                // Existing messages get version 0. That is below the 1 migrateContentVersion
                // selects for, so their content is encrypted the next time that method runs; rows
                // written by chatToValues carry 1.
                if(!hasColumn(db, "chat_content", "version"))
                    db.execSQL("ALTER TABLE chat_content ADD COLUMN version INTEGER DEFAULT 0");
            }

            if( oldVersion < 13 ) {
                if (!hasColumn(db, "seller_profile", "shop_no"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN shop_no VARCHAR(20)");

                // The datetime columns in this step default to 0, so existing rows hold 0 rather
                // than NULL, matching onCreate.
                if (!hasColumn(db, "seller_profile", "coupon_issue_time"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN coupon_issue_time datetime DEFAULT 0");

                if (!hasColumn(db, "seller_profile", "profile_background"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN profile_background VARCHAR(100)");

                if (!hasColumn(db, "seller_profile", "seller_profile_enter_time"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN seller_profile_enter_time datetime DEFAULT 0");
            }

            if( oldVersion < 14 )
            {
                // Empties buddy but keeps the table, so the rows come back only when rewritten.
                clearBuddy(db);
            }

            // theme table 추가
            if( oldVersion < 15 )
            {
                // Same definitions as onCreate for theme and recent_search.
                db.execSQL("CREATE TABLE theme ( _id INTEGER PRIMARY KEY AUTOINCREMENT,seller                 VARCHAR(100),theme                  TEXT,update_time            datetime);");

                db.execSQL("CREATE TABLE recent_search ( _id INTEGER PRIMARY KEY AUTOINCREMENT,keyword                VARCHAR(20),update_time            datetime);");
            }

            if(oldVersion <  16) {
                // Existing seller_profile rows take the column default, matching onCreate's
                // definition.
                if (!hasColumn(db, "seller_profile", "type"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN type CHAR(1) DEFAULT S");
            }

            if(oldVersion < 17 ) {
                if (!hasColumn(db, "seller_profile", "usn"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN usn VARCHAR(50)");
            }

            if(oldVersion < 18) {
                // Every room's members column is overwritten with a single space rather than NULL.
                // No per-room member text from before this step is kept.
                ContentValues values = new ContentValues();
                values.put("members", " ");
                // chat room 테이블 멤버 정보 초기화
                db.update("chat_room", values,null, null);
            }

            if(oldVersion < 19) {
                // Both checks run separately, so a file that already has one of the columns still
                // gets the other.
                if(!hasColumn(db, "seller_profile", "prod_thumb"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN prod_thumb VARCHAR(100)");
                if(!hasColumn(db, "seller_profile", "recent"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN recent CHAR(1)");
            }

            if(oldVersion < 20) {
                if(!hasColumn(db, "seller_profile", "prod_list"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN prod_list TEXT");
            }

            if(oldVersion < 21) {
                if(!hasColumn(db, "seller_profile", "request_time"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN request_time datetime DEFAULT 0");
            }

            if(oldVersion < 22) {
                if(!hasColumn(db, "seller_profile", "recent_time"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN recent_time datetime DEFAULT 0");
                if(!hasColumn(db, "seller_profile", "recommend_time"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN recommend_time datetime DEFAULT 0");
                if(!hasColumn(db, "seller_profile", "favorite_time"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN favorite_time datetime DEFAULT 0");
            }

            if(oldVersion < 23) {

                // Creates friend_profile with the same definition as onCreate. The hasColumn
                // checks below cover the seller_profile and member columns added in this step.
                db.execSQL("CREATE TABLE friend_profile( _id INTEGER PRIMARY KEY AUTOINCREMENT,usn            VARCHAR(50),name           VARCHAR(100),profile_name   VARCHAR(100),profile_image  VARCHAR(100),profile_message VARCHAR(100),official       VARCHAR(1),priority       INT(10));");

                if(!hasColumn(db, "seller_profile", "is_friend"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN is_friend CHAR(1)");

                if(!hasColumn(db, "seller_profile", "official"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN official CHAR(1)");

                if(!hasColumn(db, "seller_profile", "official_type"))
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN official_type CHAR(2)");

                // Brings member to the same column set as onCreate, finishing what steps 3 and 5
                // started.
                if(!hasColumn(db, "member", "official_type"))
                    db.execSQL("ALTER TABLE member ADD COLUMN official_type CHAR(2)");

                if(!hasColumn(db, "member", "official"))
                    db.execSQL("ALTER TABLE member ADD COLUMN official CHAR(1)");
            }

            if (oldVersion < 24)
            {
                // Same definition as onCreate.
                db.execSQL("CREATE TABLE download_coupon ( _id INTEGER PRIMARY KEY AUTOINCREMENT,uuid                   VARCHAR(40),coupon_info            TEXT);");
            }

            // MEMO 컬럼 추가
            if(oldVersion < 25)
            {
                // TEXT here versus VARCHAR(100) in onCreate. Both give the column TEXT affinity in
                // SQLite, because VARCHAR contains CHAR, so stored values behave the same on both
                // paths.
                if(!hasColumn(db, "chat_room", "memo")) {
                    db.execSQL("ALTER TABLE chat_room ADD COLUMN memo TEXT");
                }
            }
        }
    }

    // buddy 테이블 비우기
    private void clearBuddy(SQLiteDatabase db) {
        // Deletes every row but keeps the table and its indexes.
        db.delete("buddy", null, null);
    }

    // chat_content 의 판매자/구매자/작성자 정보 암호화
    private void encodeChatContentFields(SQLiteDatabase db) {
        // Fills ChatConfig.cryptoKey from the identifier when it is empty, before any row is read
        // or encrypted.
        if (TextUtils.isEmpty(ChatConfig.cryptoKey)) {
            ChatConfig.setCryptoKey(ChatConfig.getIdentifier());
        }
        // All rows are copied into memory and the cursor is closed before the update transaction
        // begins, so the loop never writes to a table it is still reading.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s", "chat_content"), null);
        List<Chat> dataList = new ArrayList<Chat>();
        try {
            while (cursor.moveToNext()) {
                Chat chat = new Chat();
                chat.seller = cursor.getString(cursor.getColumnIndex("seller"));
                chat.buyer = cursor.getString(cursor.getColumnIndex("buyer"));
                chat.writer = cursor.getString(cursor.getColumnIndex("writer"));
                chat.chatId = cursor.getLong(cursor.getColumnIndex("_id"));
                // Rows where both seller and buyer are empty are left as they are. A row with only
                // one of them set is still processed, and its empty field goes through the encrypt
                // call as well.
                if (TextUtils.isEmpty(chat.seller) && TextUtils.isEmpty(chat.buyer)) {
                    continue;
                }
                dataList.add(chat);
            }
            cursor.close();

            // All updates share one transaction, marked successful only after every listed row has
            // been written.
            db.beginTransaction();
            for (Chat chat : dataList) {
                // The update matches the row's _id, so each row keeps its own writer.
                String where = "_id=?";
                ContentValues values = new ContentValues();
                String seller = CryptoUtil.encryptWithStoredKey(chat.seller);
                String buyer = CryptoUtil.encryptWithStoredKey(chat.buyer);
                String writer = CryptoUtil.encryptWithStoredKey(chat.writer);
                values.put("seller", seller);
                values.put("buyer", buyer);
                values.put("writer", writer);
                db.update("chat_content", values, where, new String[]{String.valueOf(chat.chatId)});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
        }
    }

    // 판매자 상담방의 판매자/구매자 정보 암호화
    private void encodeChatRoomFields(SQLiteDatabase db) {
        // Same key preparation as encodeChatContentFields, needed here because the encrypt calls
        // below pass ChatConfig.cryptoKey explicitly.
        if (TextUtils.isEmpty(ChatConfig.cryptoKey)) {
            ChatConfig.setCryptoKey(ChatConfig.getIdentifier());
        }
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s", "chat_room"), null);
        List<com.skplanet.ec2sdk.data.RoomData.ChatRoom> roomList = new ArrayList<com.skplanet.ec2sdk.data.RoomData.ChatRoom>();
        try {
            while (cursor.moveToNext()) {
                // Only rows whose part maps to RoomType.seller_room are collected; other room
                // types keep their plain seller and buyer values.
                if (ChatConfig.toRoomType(cursor.getString(cursor.getColumnIndex("part"))) != ChatConfig.RoomType.seller_room) {
                    continue;
                }
                com.skplanet.ec2sdk.data.RoomData.ChatRoom chatRoom = new com.skplanet.ec2sdk.data.RoomData.ChatRoom();
                chatRoom.sellerId = cursor.getString(cursor.getColumnIndex("seller"));
                chatRoom.buyer = cursor.getString(cursor.getColumnIndex("buyer"));
                chatRoom.sellerName = cursor.getString(cursor.getColumnIndex("seller_name"));
                chatRoom.buyerName = cursor.getString(cursor.getColumnIndex("buyer_name"));
                roomList.add(chatRoom);
            }
            cursor.close();

            db.beginTransaction();
            for (com.skplanet.ec2sdk.data.RoomData.ChatRoom chatRoom : roomList) {
                // The WHERE clause uses the plain seller and buyer. One update therefore changes
                // every row holding that pair, including rows of other room types, and a repeated
                // pair later in the list matches only rows that still hold the plain values.
                String where = "seller=? AND buyer=?";
                ContentValues values = new ContentValues();
                // The key is passed explicitly here, whereas encodeChatContentFields and
                // roomToValues use encryptWithStoredKey. seller_name and buyer_name are encrypted
                // too, although roomToValues does not write those columns.
                String seller = CryptoUtil.encrypt(ChatConfig.cryptoKey, chatRoom.sellerId);
                String buyer = CryptoUtil.encrypt(ChatConfig.cryptoKey, chatRoom.buyer);
                String sellerName = CryptoUtil.encrypt(ChatConfig.cryptoKey, chatRoom.sellerName);
                String buyerName = CryptoUtil.encrypt(ChatConfig.cryptoKey, chatRoom.buyerName);
                values.put("seller", seller);
                values.put("buyer", buyer);
                values.put("seller_name", sellerName);
                values.put("buyer_name", buyerName);
                db.update("chat_room", values, where, new String[]{chatRoom.sellerId, chatRoom.buyer});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
        }
    }


    // check whether table has column
    private boolean hasColumn(SQLiteDatabase db, String tableName , String columnToCheck) {

        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor != null)
        {
            while(cursor.moveToNext())
            {
                // The match ignores case because SQLite column names are case-insensitive, so
                // "Memo" and "memo" count as the same column.
                if(columnToCheck.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name"))))
                {
                    cursor.close();
                    return true;
                }
            }

            cursor.close();
        }

        return false;
    }


    // clear all tables
    public synchronized void clearAllTables() {
        List<String> tables = new ArrayList<String>();

        String sqlTables = "SELECT * FROM sqlite_master WHERE type='table';";
        // Reads every table entry from sqlite_master through the shared handle; indexes and views
        // are filtered out by the type condition.
        Cursor c = database.rawQuery(sqlTables, null);

        // sqlite_master table
        c.moveToFirst();
        while(!c.isAfterLast()) {
            // Column 1 of sqlite_master is name; its columns are type, name, tbl_name, rootpage
            // and sql, in that order.
            String tableName =  c.getString(1);
            // android_metadata holds the locale Android stores, and sqlite_sequence holds the
            // AUTOINCREMENT counters. Because sqlite_sequence is skipped, new _id values keep
            // rising above the old maximum after a clear.
            if(!tableName.equals("android_metadata") &&
                    !tableName.equals("sqlite_sequence"))
                tables.add(tableName);
            c.moveToNext();
        }
        c.close();

        for(String table : tables) {
            // Only rows are deleted. Tables, indexes and the stored schema version stay, so
            // onUpgrade does not run again.
            database.delete(table, null, null);
        }
    }

    /**
     * Encrypts with the stored key and trims whitespace from the ends of the result. chatToValues
     * writes message content through this method, and cursorToChat reads it back through
     * normalizeText.
     */
    protected String encodeText(String content) {
        return CryptoUtil.encryptWithStoredKey(content).trim();
    }

    /**
     * Inverse of encodeText. The trim also strips whitespace at the ends of the decrypted text, so
     * a message "  hi " is read back as "hi".
     */
    protected String normalizeText(String content) {
        return CryptoUtil.decryptWithStoredKey(content).trim();
    }

    /**
     * Returns an empty list for a null or empty roomid without running a query. Otherwise room is
     * matched as stored and usn and name are decrypted; the query drops rows whose usn is NULL.
     */
    public ArrayList<Member> getMembers(String roomid) {
        ArrayList<Member> membList = new ArrayList<Member>();

        if(TextUtils.isEmpty(roomid)) {
            return membList;
        }

        String query = "SELECT * FROM member WHERE room=? and usn IS NOT NULL";
        Cursor cursor = database.rawQuery(query, new String[]{roomid});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 참여자 정보 변수
                Member member = new Member();
                member.room = cursor.getString(cursor.getColumnIndex("room"));
                member.usn = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("usn")));
                // name is read with the stored key it was saved with. NULL lrtime or update_time
                // read as 0.
                member.name = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("name")));
                // profile_image and the flag columns are stored unencrypted and read as they are.
                member.profileImage = cursor.getString(cursor.getColumnIndex("profile_image"));
                member.type = cursor.getString(cursor.getColumnIndex("type"));
                member.pushFlag = cursor.getString(cursor.getColumnIndex("push_flag"));
                member.exitFlag = cursor.getString(cursor.getColumnIndex("exit_flag"));
                member.inputFlag = cursor.getString(cursor.getColumnIndex("input_flag"));
                member.blockFlag = cursor.getString(cursor.getColumnIndex("block_flag"));
                member.opponentBlockFlag = cursor.getString(cursor.getColumnIndex("opponent_block_flag"));
                member.lrtime = cursor.getLong(cursor.getColumnIndex("lrtime"));
                member.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                membList.add(member);
            }
        }
        cursor.close();
        return membList;
    }

    /**
     * Builds the row for one message. When createTime is empty, the SessionSync elapsed value is
     * stored as a decimal string, so an elapsed value of 12345 becomes "12345".
     */
    ContentValues chatToValues(Chat chat) {
        // 생성 시간이 없으면 세션의 시간 값을 사용
        String create_time = chat.createTime;
        if(TextUtils.isEmpty(create_time)){
            SessionSync sess = SessionSync.getInstance();
            long elapsedTime = sess.getElapsed();
            create_time = Long.toString(elapsedTime);
        }

        ContentValues values = new ContentValues();
        ContentValuesHelper.putStringIfNotEmpty(values, "part", chat.partCode);
        ContentValuesHelper.putStringIfNotEmpty(values, "room", chat.room);
        ContentValuesHelper.putStringIfNotEmpty(values, "uuid", chat.uuid);
        // buddy, seller, buyer and writer are encrypted, and content goes through encodeText,
        // matching the decryption in cursorToChat.
        ContentValuesHelper.putStringIfNotEmpty(values, "buddy", CryptoUtil.encryptWithStoredKey(chat.buddy));
        ContentValuesHelper.putStringIfNotEmpty(values, "seller", CryptoUtil.encryptWithStoredKey(chat.seller));
        ContentValuesHelper.putStringIfNotEmpty(values, "buyer", CryptoUtil.encryptWithStoredKey(chat.buyer));
        ContentValuesHelper.putStringIfNotEmpty(values, "writer", CryptoUtil.encryptWithStoredKey(chat.writer));
        ContentValuesHelper.putStringIfNotEmpty(values, "content", encodeText(chat.content));
        ContentValuesHelper.putStringIfNotEmpty(values, "type", chat.type);
        ContentValuesHelper.putStringIfNotEmpty(values, "create_time", create_time);
        ContentValuesHelper.putStringIfNotEmpty(values, "prod_image", chat.prodThumb);
        ContentValuesHelper.putStringIfNotEmpty(values, "prod_name", chat.prodName);
        ContentValuesHelper.putStringIfNotEmpty(values, "prod_code", chat.prodId);
        ContentValuesHelper.putStringIfNotEmpty(values, "prod_price", chat.prodPrice);
        ContentValuesHelper.putIntegerIfNotNull(values, "width", chat.width);
        ContentValuesHelper.putIntegerIfNotNull(values, "height", chat.height);
        Integer send_state = chat.sendState;
        // A null sendState is passed as 0 rather than null.
        ContentValuesHelper.putIntegerIfNotNull(values, "send", send_state != null ? send_state.intValue() : 0);
        ContentValuesHelper.putIntegerIfNotNull(values, "read", chat.ackFlag);
        // chat.pushFlag is stored in horizontalScrollYN, and cursorToChat reads that column back
        // into pushFlag, so both ends have to change together.
        ContentValuesHelper.putStringIfNotEmpty(values, "horizontalScrollYN", chat.pushFlag);
        ContentValuesHelper.putStringIfNotEmpty(values, "filepath", chat.filePath);
        ContentValuesHelper.putStringIfNotEmpty(values, "etc", chat.etc);
        // version is set to 1, so migrateContentVersion, which selects version < 1, does not
        // encrypt content written here a second time.
        ContentValuesHelper.putIntegerIfNotNull(values, "version", 1);

        return values;
    }

    // version 1 미만 content 암호화 후 version 갱신
    public void migrateContentVersion() {
        // chat_content
        String query = String.format("SELECT * FROM %s WHERE version < 1", "chat_content");

        // Selects only rows with version below 1; rows with NULL version do not match, because
        // NULL < 1 is not true in SQL. Content and uuid are read into memory and the cursor is
        // closed before any write.
        Cursor cursor = database.rawQuery(query,null);
        List<Chat> dataList = new ArrayList<Chat>();
        try{
            while(cursor.moveToNext()) {
                Chat chat = new Chat();
                chat.content = cursor.getString(cursor.getColumnIndex("content"));
                chat.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                dataList.add(chat);
            }

            cursor.close();

            // Returns before opening a transaction when no row needs migrating.
            if(dataList.size() == 0)
                return;

            database.beginTransaction();
            for (Chat chat : dataList) {
                // Rows are updated by uuid. If two rows share a uuid, each update writes to both,
                // and the content of the later one in the list is what remains in both.
                String where = "uuid=?";
                ContentValues values = new ContentValues();

                // null check
                String enText = CryptoUtil.encryptWithStoredKey(chat.content).trim();

                // A row with an empty uuid, or whose encrypted text is empty, is skipped and keeps
                // its old version, so a later call selects it again.
                if (TextUtils.isEmpty(enText) || TextUtils.isEmpty(chat.uuid)) {
                    continue;
                }

                values.put("content", enText);
                values.put("version", 1);
                database.update("chat_content", values, where, new String[]{chat.uuid});
            }
            // Commits all updates together. A second call then finds nothing, because every
            // updated row now has version 1.
            database.setTransactionSuccessful();
            database.endTransaction();

        } catch (Exception e) {
            e.printStackTrace();

            database.endTransaction();
        }
    }


    /**
     * Reverse of chatToValues for the cursor's current row; the caller positions and closes the
     * cursor. getInt returns 0 for a NULL read, send, width or height.
     */
    Chat cursorToChat(Cursor cursor) {
        final Chat chat = new Chat();

        chat.partCode = cursor.getString(cursor.getColumnIndex("part"));
        chat.room = cursor.getString(cursor.getColumnIndex("room"));
        chat.chatId = cursor.getLong(cursor.getColumnIndex("_id"));
        chat.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        chat.writer = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("writer")));
        chat.seller = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("seller")));
        chat.buyer = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("buyer")));
        chat.buddy = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("buddy")));
        chat.type = cursor.getString(cursor.getColumnIndex("type"));
        chat.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
        chat.prodThumb = cursor.getString(cursor.getColumnIndex("prod_image"));
        chat.prodName = cursor.getString(cursor.getColumnIndex("prod_name"));
        chat.prodId = cursor.getString(cursor.getColumnIndex("prod_code"));
        chat.prodPrice = cursor.getString(cursor.getColumnIndex("prod_price"));
        chat.filePath = cursor.getString(cursor.getColumnIndex("filepath"));
        chat.ackFlag = cursor.getInt(cursor.getColumnIndex("read"));
        chat.sendState = cursor.getInt(cursor.getColumnIndex("send"));
        chat.width = cursor.getInt(cursor.getColumnIndex("width"));
        chat.height = cursor.getInt(cursor.getColumnIndex("height"));
        chat.etc = cursor.getString(cursor.getColumnIndex("etc"));
        chat.content = normalizeText(cursor.getString(cursor.getColumnIndex("content")));
        chat.pushFlag = cursor.getString(cursor.getColumnIndex("horizontalScrollYN"));
        return chat;
    }

    /**
     * Builds a ChatRoom from the current row, then runs a second query through getMembers on the
     * shared handle. The member list is then processed in a fixed order: activity flags, room
     * state, the current user's settings, removal of that user, sorting and the summary.
     */
    com.skplanet.ec2sdk.data.RoomData.ChatRoom cursorToRoom(Cursor cursor) {
        cursor.getInt(cursor.getColumnIndex("_id"));

        com.skplanet.ec2sdk.data.RoomData.ChatRoom chatRoom = new com.skplanet.ec2sdk.data.RoomData.ChatRoom();
        chatRoom.roomId = cursor.getString(cursor.getColumnIndex("room"));
        chatRoom.part = cursor.getString(cursor.getColumnIndex("part"));
        chatRoom.owner = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("owner")));
        chatRoom.unreadCount = cursor.getString(cursor.getColumnIndex("unread_count"));
        chatRoom.sellerId = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("seller")));
        chatRoom.prodCode = cursor.getString(cursor.getColumnIndex("prod_code"));
        chatRoom.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
        chatRoom.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        chatRoom.latestTime = cursor.getLong(cursor.getColumnIndex("lrtime"));
        chatRoom.lastContentTime = cursor.getLong(cursor.getColumnIndex("last_message_time"));
        chatRoom.state = cursor.getString(cursor.getColumnIndex("state"));
        chatRoom.notifySetting = cursor.getString(cursor.getColumnIndex("push_flag"));
        chatRoom.hiddenFlag = cursor.getString(cursor.getColumnIndex("exit_flag"));
        chatRoom.operator = CryptoUtil.decryptWithStoredKey(cursor.getString(cursor.getColumnIndex("operator")));
        chatRoom.lastMessageType = cursor.getString(cursor.getColumnIndex("last_type"));
        chatRoom.lastMessage = cursor.getString(cursor.getColumnIndex("last_content"));
        // A literal "null" string in last_content becomes an empty string; a SQL NULL stays null.
        if("null".equals(chatRoom.lastMessage))
            chatRoom.lastMessage = "";
        chatRoom.code = cursor.getString(cursor.getColumnIndex("consult_info"));
        chatRoom.lastReadKey = cursor.getString(cursor.getColumnIndex("request_time"));
        chatRoom.category = cursor.getString(cursor.getColumnIndex("category"));
        chatRoom.division = cursor.getString(cursor.getColumnIndex("division"));
        chatRoom.tag = cursor.getString(cursor.getColumnIndex("keypad_block"));
        chatRoom.memo = cursor.getString(cursor.getColumnIndex("memo"));

        // An empty operator falls back to the decrypted seller id. That value is what
        // resolveMemberFlag receives for every member below.
        if(TextUtils.isEmpty(chatRoom.operator))
            chatRoom.operator = chatRoom.sellerId;

        // 참여자 정보
        final ArrayList<Member> members = getMembers(chatRoom.roomId);

        chatRoom.members = members;

        String operator = chatRoom.operator;

        for(Member member : members) {
            member.activeYn = RoomMembers.resolveMemberFlag(chatRoom.part, operator, member);
        }

        // BB 강제표기
        if(ChatConfig.isBuddyOrGroup(chatRoom.part))
            chatRoom.state = "BB";

        // Stays -1 unless a member's usn equals ChatConfig.getIdentifier(); in that case it holds
        // that member's index, so it can be removed after the loop without disturbing the
        // index-based iteration.
        int removeIndex = -1;

        for(int i=0; i<chatRoom.members.size(); i++) {
            Member member = chatRoom.members.get(i);
            String usn= ChatConfig.getIdentifier();
            String id = member.usn;

            // The current user's pushFlag and inputFlag replace notifySetting, which was read from
            // push_flag above, and set participating. If the user appears twice, only the last index
            // is kept.
            if (usn.equals(id)) {
                chatRoom.notifySetting =  chatRoom.members.get(i).pushFlag;
                chatRoom.participating =  chatRoom.members.get(i).inputFlag;
                removeIndex = i;
            }

            // Once state is "EB" this condition blocks any later change. In a buddy room with
            // enabled members [other, me], state goes to "BE" and then "EB"; with [me, other] it
            // becomes "EB" and stays. In a group room, only the current user being enabled sets
            // "EB"; other members leave state as it was, for example the forced "BB".
            if( (!"EB".equals(chatRoom.state))
                    &&  RoomMembers.isEnabled(member) )
            {
                // 1:1에서 정상 참여자라면 room status 지정
                if( ChatConfig.isBuddyRoom(chatRoom.part) ) {
                    if( !usn.equals(id))
                        chatRoom.state = "BE";
                    else
                        chatRoom.state = "EB";
                }
                // 그룹 채팅의 경우
                else if(ChatConfig.isGroupRoom(chatRoom.part)) {
                    if(usn.equals(id))
                        chatRoom.state= "EB";
                }
            }
        }

        // 나를 사용자 목록에서 제외
        if( removeIndex != -1 )
            chatRoom.members.remove(removeIndex);

        // Sorting and the summary happen after the current user is removed, so summary names only
        // the other members, in MemberNameComparator order.
        Collections.sort(chatRoom.members, new MemberNameComparator());
        chatRoom.summary = RoomMembers.joinMemberNames(chatRoom.members);

        cursor.getInt(cursor.getColumnIndex("version"));

        return chatRoom;
    }

    /**
     * Mirror of cursorToRoom for the columns it writes. owner, seller and operator are encrypted
     * to match the decryption there; buyer, the name columns, members, request_time and version
     * are not written here.
     */
    ContentValues roomToValues(com.skplanet.ec2sdk.data.RoomData.ChatRoom room) {
        ContentValues values = new ContentValues();

        ContentValuesHelper.putStringIfNotEmpty(values, "room", room.roomId);
        ContentValuesHelper.putStringIfNotEmpty(values, "part", room.part);
        ContentValuesHelper.putStringIfNotEmpty(values, "owner", CryptoUtil.encryptWithStoredKey(room.owner));
        ContentValuesHelper.putStringIfNotEmpty(values, "unread_count", room.unreadCount);
        ContentValuesHelper.putStringIfNotEmpty(values, "seller", CryptoUtil.encryptWithStoredKey(room.sellerId));
        ContentValuesHelper.putStringIfNotEmpty(values, "prod_code", room.prodCode);
        ContentValuesHelper.putStringIfNotEmpty(values, "create_time", room.createTime);
        ContentValuesHelper.putLongIfNotNull(values, "update_time", room.updateTime);
        ContentValuesHelper.putLongIfNotNull(values, "lrtime", room.latestTime);
        ContentValuesHelper.putLongIfNotNull(values, "last_message_time", room.lastContentTime);
        ContentValuesHelper.putStringIfNotEmpty(values, "state", room.state);
        ContentValuesHelper.putStringIfNotEmpty(values, "push_flag", room.notifySetting);
        ContentValuesHelper.putStringIfNotEmpty(values, "exit_flag", room.hiddenFlag);
        // The check runs on the plain operator, before encryption. An empty operator adds no key,
        // so an update built from these values leaves the stored operator in place.
        if(!TextUtils.isEmpty(room.operator)) {
            ContentValuesHelper.putStringIfNotEmpty(values, "operator", CryptoUtil.encryptWithStoredKey(room.operator));
        }

        // last_type and last_content are written only for types that ChatType.isVisible accepts,
        // so other message types do not replace the room's last-message preview.
        if( ChatType.isVisible(room.lastMessageType) )
        {
            ContentValuesHelper.putStringIfNotEmpty(values, "last_type", room.lastMessageType);
            ContentValuesHelper.putStringIfNotEmpty(values, "last_content", room.lastMessage);
        }

        // consult_info is added only when code is non-empty, so an update with no code keeps the
        // stored value.
        if(!TextUtils.isEmpty(room.code)) {
            ContentValuesHelper.putStringIfNotEmpty(values, "consult_info", room.code);
        }

        ContentValuesHelper.putStringIfNotEmpty(values, "category", room.category);
        ContentValuesHelper.putStringIfNotEmpty(values, "division", room.division);
        // keypad_block goes through putStringIfNotNull, while the fields around it use the
        // IfNotEmpty variant.
        ContentValuesHelper.putStringIfNotNull(values, "keypad_block", room.tag);
        ContentValuesHelper.putStringIfNotEmpty(values, "memo", room.memo);

        return values;
    }

}
