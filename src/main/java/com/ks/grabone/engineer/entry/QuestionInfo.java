/*
 * Serializable holder for one question entry. It holds the asker's id, icon, nickname, type and
 * level, a whole-number reward, the text content and time, an answer count, and flags for more,
 * complete, collect and resolved. Picture addresses are appended one at a time through addPic,
 * since the list has no setter.
 */
package com.ks.grabone.engineer.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题信息
 */
public class QuestionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String questionId = "";
	private int userId = 0;
	private String iconUrl = "";
	private String nickname = "";
	private String userType = "";
	private String level = "";
	private int reward = 0;
	private String cropSort = "";
	/**
	 * The time is stored as text here, unlike the long times in the order classes.
	 */
	private String time = "";
	private String content = "";
	private boolean more = false;
	private boolean complete = false;
	/**
	 * Created empty and never replaced, so getPics never returns null. addPic appends in call
	 * order and keeps duplicates.
	 */
	private List<String> pics = new ArrayList<String>();
	private int answerCount = 0;
	private boolean collect = false;
	private boolean resolved = false;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public String getCropSort() {
		return cropSort;
	}

	public void setCropSort(String cropSort) {
		this.cropSort = cropSort;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * Returns the live list rather than a copy, so a caller that changes it changes this object.
	 */
	public List<String> getPics() {
		return pics;
	}

	public void addPic(String pic) {
		this.pics.add(pic);
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public boolean isResolved() {
		return resolved;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}
}
