/*
 * Caches a batch of home-page QuestionInfo objects in table_question of the shared DbHelper
 * database and reads them back. setQuestionInfos replaces the whole table with the given list, and
 * getQuestionInfos rebuilds one QuestionInfo from each row. Boolean fields are stored as the
 * integers 1 and 0. The picture list is joined into one comma-separated string on write and split
 * apart on read. The constructor opens the writable database once and every later call uses it.
 */
package com.ks.grabone.engineer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ks.grabone.engineer.entry.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

public class QuestionDb {

	// 问题表的表名
	private final String TABLE_QUESTION = "table_question";
	// 问题ID
	private final String QUESTION_ID = "question_id";
	// 用户ID
	private final String USER_ID = "user_id";
	// 雇主的图像地址
	private final String ICON_URL = "icon_url";
	// 雇主昵称
	private final String NICKNAME = "nickname";
	// 雇主类型
	private final String USER_TYPE = "user_type";
	// 雇主等级
	private final String RANK = "rank";
	// 雇主问题的悬赏金额
	private final String REWARD = "reward";
	// 问题涉及的农作物种类
	private final String CROP_SORT = "crop_sort";
	// 雇主发帖的时间
	private final String TIME = "time";
	// 问题的文字内容
	private final String CONTENT = "content";
	//是否是付费内容
	private final String IS_MORE = "is_more";
	//是否已经购买了付费内容
	private final String IS_COMPLETE = "is_complete";
	// 问题的图片地址列表，地址以","号分隔
	private final String PICS = "pics";
	// 问题的回答数
	private final String ANSWER_COUNT = "answer_count";
	// 是否是收藏的问题
	private final String IS_COLLECT = "is_collect";
	// 是否是已解决的问题
	private final String IS_RESOLVED = "is_resolved";
	
	/**
	 * Reads compare against TRUE only, so any stored value other than 1 comes back as false.
	 */
	private final int TRUE = 1;
	private final int FALSE = 0;

	private Context context;
	private SQLiteDatabase db;
	private DbHelper dbHelper;

	public QuestionDb(Context context) {
		this.context = context;
		dbHelper = DbHelper.getInstance(context);
		// The first open of the shared helper's database runs DbHelper.onCreate, so the table
		// exists before any query here.
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * 将一批首页问题信息存入数据库，如果数据库中已经存在之前的问题，则之前的问题全部清理。
	 * 
	 * @param questionInfos
	 * 			需存入数据库的问题信息
	 */
	public void setQuestionInfos(List<QuestionInfo> questionInfos) {
		// This query is used only to count rows. A delete with a null where clause removes every
		// row, so after this call the table holds exactly the new list, and an empty list leaves
		// it empty.
		Cursor cursor = db.query(TABLE_QUESTION, null, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			db.delete(TABLE_QUESTION, null, null);
		}
		cursor.close();
		
		// The for-each loop needs a non-null list; it throws a NullPointerException on null.
		for (QuestionInfo questionInfo : questionInfos) {
			ContentValues cv = new ContentValues();
			cv.put(QUESTION_ID, questionInfo.getQuestionId());
			cv.put(USER_ID, questionInfo.getUserId());
			cv.put(ICON_URL, questionInfo.getIconUrl());
			cv.put(NICKNAME, questionInfo.getNickname());
			cv.put(USER_TYPE, questionInfo.getUserType());
			cv.put(RANK, questionInfo.getLevel());
			cv.put(REWARD, questionInfo.getReward());
			cv.put(CROP_SORT, questionInfo.getCropSort());
			cv.put(TIME, questionInfo.getTime());
			cv.put(CONTENT, questionInfo.getContent());
			if(questionInfo.isMore()){
				cv.put(IS_MORE, TRUE);
			}else{
				cv.put(IS_MORE, FALSE);
			}
			if(questionInfo.isComplete()){
				cv.put(IS_COMPLETE, TRUE);
			}else{
				cv.put(IS_COMPLETE, FALSE);
			}
			// Joins addresses with ",", e.g. ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg", and an
			// empty list becomes "".
			String pics = "";
			for(String pic : questionInfo.getPics()){
				if(pics.equals("")){
					pics += pic;
				}else{
					pics += "," + pic;
				} 
			}
			cv.put(PICS, pics);
			cv.put(ANSWER_COUNT, questionInfo.getAnswerCount());
			if(questionInfo.isCollect()){
				cv.put(IS_COLLECT, TRUE);
			}else{
				cv.put(IS_COLLECT, FALSE);
			}
			if(questionInfo.isResolved()){
				cv.put(IS_RESOLVED, TRUE);
			}else{
				cv.put(IS_RESOLVED, FALSE);
			}
			db.insert(TABLE_QUESTION, null, cv);
		}
	}
	
	/**
	 * Returns an empty list, never null, when the table has no rows; the query has no ORDER BY, so
	 * row order is left to SQLite.
	 */
	public List<QuestionInfo> getQuestionInfos(){
		List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
		Cursor cursor = db.query(TABLE_QUESTION, null, null, null, null, null, null);

		while (cursor.moveToNext()) {
			QuestionInfo questionInfo = new QuestionInfo();
			
			// Columns are looked up by name, so they must match those created in
			// DbHelper.onCreate.
			questionInfo.setQuestionId(cursor.getString(cursor
					.getColumnIndex(QUESTION_ID)));
			questionInfo.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
			questionInfo.setIconUrl(cursor.getString(cursor
					.getColumnIndex(ICON_URL)));
			questionInfo.setNickname(cursor.getString(cursor
					.getColumnIndex(NICKNAME)));
			questionInfo.setUserType(cursor.getString(cursor
					.getColumnIndex(USER_TYPE)));
			questionInfo.setLevel(cursor.getString(cursor
					.getColumnIndex(RANK)));
			questionInfo.setReward(cursor.getInt(cursor
					.getColumnIndex(REWARD)));
			questionInfo.setCropSort(cursor.getString(cursor
					.getColumnIndex(CROP_SORT)));
			questionInfo.setTime(cursor.getString(cursor
					.getColumnIndex(TIME)));
			questionInfo.setContent(cursor.getString(cursor
					.getColumnIndex(CONTENT)));
			if(cursor.getInt(cursor.getColumnIndex(IS_MORE)) == TRUE){
				questionInfo.setMore(true);
			}else{
				questionInfo.setMore(false);
			}
			if(cursor.getInt(cursor.getColumnIndex(IS_COMPLETE)) == TRUE){
				questionInfo.setComplete(true);
			}else{
				questionInfo.setComplete(false);
			}
			// Splitting "" yields one empty string, which is skipped, so a question saved with no
			// pictures comes back with none. An address containing "," would be split apart.
			String[] pics = cursor.getString(cursor.getColumnIndex(PICS)).split(",");
			for(String pic : pics){
				if(!pic.equals("")){
					questionInfo.addPic(pic);
				}
			}
			questionInfo.setAnswerCount(cursor.getInt(cursor
					.getColumnIndex(ANSWER_COUNT)));
			if(cursor.getInt(cursor.getColumnIndex(IS_COLLECT)) == TRUE){
				questionInfo.setCollect(true);
			}else{
				questionInfo.setCollect(false);
			}
			if(cursor.getInt(cursor.getColumnIndex(IS_RESOLVED)) == TRUE){
				questionInfo.setResolved(true);
			}else{
				questionInfo.setResolved(false);
			}
			
			questionInfos.add(questionInfo);
		}
		// The cursor is closed only after every row has been copied into the list.
		cursor.close();
		return questionInfos;
	}
	
	
	
	
}
