/*
 * Plain holder for one forum entry of an account: names and urls, level and grade text, sign state
 * and sign counters, the forum id and the grade gained. Each getter and setter reads or writes one
 * field with no checks.
 */
package com.syridor.data;

public class TiebaInfo 
{
	private String tieba_name;
	private String tieba_url;
	private String checkSign_url;
	private String lv_grade;
	private String user_title;
	/**
	 * Level is kept as text; TiebaAdapter parses it and treats a non-numeric value as level 0.
	 */
	private String user_lv;
	/**
	 * Sign state is stored as text; TiebaAdapter treats only "true" as signed.
	 */
	private String isSign;
	private String tieba_fid;
	/**
	 * Grade gained; TiebaAdapter shows it as "+n" only when it is above 0.
	 */
	private int grade_add;
	private int user_sign_rank;
	private int cont_sign_num;
	private int cout_total_sing_num;

	/**
	 * Constructs a new TiebaInfo instant.
	 */
	public TiebaInfo()
	{
		// Every string starts as "" and isSign as "false", so a fresh instance gives no null to
		// callers such as TiebaAdapter, which calls equals on IsSign().
		tieba_url = "";
		checkSign_url = "";
		tieba_name = "";
		lv_grade = "";
		user_lv = "";
		user_title = "";
		isSign = "false";
		user_sign_rank = 0;
		cont_sign_num = 0;
		cout_total_sing_num = 0;
		grade_add = 0;
		tieba_fid = "";
	}

	public String IsSign() 
	{
		return isSign;
	}

	public String getCheckSignUrl() 
	{
		return checkSign_url;
	}

	public String getLvGrade() 
	{
		return lv_grade;
	}

	public String getTiebaName() 
	{
		return tieba_name;
	}

	public String getTiebaUrl() 
	{
		return tieba_url;
	}

	public String getUserLv() 
	{
		return user_lv;
	}

	public String getUserTitle() 
	{
		return user_title;
	}

	public int get_cont_sign_num()
	{
		return cont_sign_num;
	}

	public int get_cout_total_sing_num() 
	{
		return cout_total_sing_num;
	}

	public int get_grade_add() 
	{
		return grade_add;
	}

	public String get_tieba_fid() 
	{
		return tieba_fid;
	}

	public int get_user_sign_rank()
	{
		return user_sign_rank;
	}

	public void setCheckSignUrl(String str) 
	{
		checkSign_url = str;
	}

	public void setIsSign(String str) 
	{
		isSign = str;
	}

	public void setLvGrade(String str)
	{
		lv_grade = str;
	}

	public void setTiebaFid(String str) 
	{
		tieba_fid = str;
	}
	public void setTiebaName(String str) 
	{
		tieba_name = str;
	}

	public void setTiebaUrl(String str) 
	{
		tieba_url = str;
	}

	public void setUserLv(String str) 
	{
		user_lv = str;
	}

	public void setUserTitle(String str) 
	{
		user_title = str;
	}

	public void set_cont_sign_num(int signNum) 
	{
		cont_sign_num = signNum;
	}

	public void set_cout_total_sing_num(int totalSignNum) 
	{
		cout_total_sing_num = totalSignNum;
	}

	public void set_grade_add(int gradeadd) 
	{
		grade_add = gradeadd;
	}

	public void set_user_sign_rank(int rank) 
	{
		user_sign_rank = rank;
	}

	/**
	 * Lists the fields one per line for logging; tieba_fid and grade_add are left out.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("tieba_name = ").append(tieba_name).append("\n")
		    .append("tieba_url = ").append(tieba_url).append("\n")
			.append("checkSign_url = ").append(checkSign_url).append("\n")
			.append("lv_grade = ").append(lv_grade).append("\n")
			.append("user_title = ").append(user_title).append("\n")
			.append("user_lv = ").append(user_lv).append("\n")
			.append("isSign = ").append(isSign).append("\n")
			.append("user_sign_rank = ").append(user_sign_rank).append("\n")
			.append("cont_sign_num = ").append(cont_sign_num).append("\n")
			.append("cout_total_sing_num = ").append(cout_total_sing_num).append("\n");
		return sb.toString();
	}

}
