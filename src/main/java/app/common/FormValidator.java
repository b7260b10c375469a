/*
 * Checks a posting form in a fixed order and stops at the first failure, showing its message
 * through ToastUtil on the given fragment and returning false; true means every check passed. The
 * mobile flag picks the contact rules and turns off the price check. Field roles follow the
 * checks, not the names: content02 is the description, content the contact, content01 a price,
 * content03 and comName start and end dates, zipcode a phone, email a mobile number, qq an email
 * address, comLogo a QQ number.
 */
package app.common;

import com.selmevia.www.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AppUtils;
import app.util.ToastUtil;

public class FormValidator {

	/**
	 * title, content02, zipcode, qq and comLogo must be non-null, as must content01 when mobile is
	 * false and email when it is true, because equals is called on them directly.
	 */
	public static boolean validateForm(BaseFragment fragment,boolean mobile,String title,String fees, String content,String content01, String content02, String content03, String comName, String zipcode, String email, String qq, String comLogo) {
		 if (title.equals("")) {
			 ToastUtil.show(fragment, "标题、补充说明、（电话或电子邮件）必须填写！");
			 return false;
	     } else if(title.length() < 3){
	    	 ToastUtil.show(fragment, "标题最低3个字符");
	    	 return false;
	     } else if (content02.equals("")) {
	    	 ToastUtil.show(fragment, "标题、补充说明、（电话或电子邮件）必须填写！");
	    	 return false;
	     } else if (content02.length() < 10) {
	    	 ToastUtil.show(fragment, "补充说明最低10个字符");
	    	 return false;
	     }
		 if(AppUtils.isBlank(content)){
			 ToastUtil.show(fragment, "请填写联系人");
			 return false;
	     } else if (content.length() > 50) {
	    	 ToastUtil.show(fragment, "联系人最大长度50个字符");
	    	 return false;
	     }
		 
		 
		 if(!mobile) {
			 if(!content01.equals("")){
			        // Accepts digits with at most two decimals: "12", "12.5" and "12.50" pass,
			        // "12.345" and ".5" fail; an empty price skips the check.
			        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]{1,2})?$");
			        Matcher matcher = pattern.matcher(content01);
			        if (!matcher.matches()) {
			        	ToastUtil.show(fragment, "请填写正确的价格,最多只能有2位小数");
			        	return false;
			        }
				  }
		 }
	     if (fees != null && fees.equals("-1")) {
	    	 ToastUtil.show(fragment, "该分类区域必选");
	    	 return false;
	     }
	     //判断日期
	     if(content03 != null &&  comName != null) {
		     if(content03.equals("") || comName.equals("")){
		    	 ToastUtil.show(fragment, "请填写活动开始和结束的时间。");
		    	 return false;
		     }else {
		    	 SimpleDateFormat sdf   =   new SimpleDateFormat("yyyy-MM-dd");
		    	 try {
					Date beginDate = sdf.parse(content03);
					Date endDate = sdf.parse(comName);
					if(endDate.before(beginDate)){
						ToastUtil.show(fragment, "结束时间不能小于开始的时间。");
						return false;
					}
				 } catch (ParseException e) {
					e.printStackTrace();
					ToastUtil.show(fragment, "请输入正确的日期，格式为yyyy-MM-dd。");
					return false;
				 }
		     }
	     }
	     
	     if(mobile) {
	    	 // At least one of the three contact fields must be filled, and each filled one must
	    	 // match its own pattern.
	    	 if( (email.equals("") && zipcode.equals("")) && qq.equals("")) {
		    	 ToastUtil.show(fragment, "电话、手机或电子邮件必须填写一样!");
		    	 return false;
		     }
		     if (!zipcode.equals("")){
		    		 Pattern pattern = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
			    	 Matcher matcher = pattern.matcher(zipcode);
			        if (!matcher.matches()) {
			        	ToastUtil.show(fragment, "请输入正确的电话号码。");
			        	return false;
			        }
		     }
		     if(!email.equals("")) {
		    	 // Same ten-digit shape as the phone check, optionally led by "1" or "1-", so
		    	 // "1-555-123-4567" matches.
		    	 Pattern pattern = Pattern.compile("^(1|1-)?[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
		    	 Matcher matcher = pattern.matcher(email);
		        if (!matcher.matches()) {
		        	ToastUtil.show(fragment, "请输入正确的手机号码。");
		        	return false;
		        }
		     }
		     if (!qq.equals("")) {
		         Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		         Matcher matcher = pattern.matcher(qq);
		         if (!matcher.matches()) {
		        	 ToastUtil.show(fragment, "请输入正确的电子邮件!   如：admin@admin.com");
		        	 return false;
		         }
		      }
	     }else {
	    	 // The email parameter is not read here; either the phone or the email address must be
	    	 // present.
	    	 if(zipcode.equals("") && qq.equals("")) {
		    	 ToastUtil.show(fragment, "电话或电子邮件必须填写一样!");
		    	 return false;
		     }
		     if (!zipcode.equals("")){
		    		 Pattern pattern = Pattern.compile("^[0-9]{3}(-)?[0-9]{3}(-)?[0-9]{4}$");
			    	 Matcher matcher = pattern.matcher(zipcode);
			        if (!matcher.matches()) {
			        	ToastUtil.show(fragment, "请输入正确的电话号码。");
			        	return false;
			        }
		     }
		     if (!qq.equals("")) {
		         Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		         Matcher matcher = pattern.matcher(qq);
		         if (!matcher.matches()) {
		        	 ToastUtil.show(fragment, "请输入正确的电子邮件!   如：admin@admin.com");
		        	 return false;
		         }
		      }
	     }
	     if(!comLogo.equals("")){
		        // Four to eleven digits with no leading zero: "10001" passes, "0123" and "123"
		        // fail.
		        Pattern pattern = Pattern.compile("^[1-9][0-9]{3,10}$");
		        Matcher matcher = pattern.matcher(comLogo);
		        if (!matcher.matches()) {
		        	ToastUtil.show(fragment, "请输入正确的QQ号码~");
		        	return false;
		        }
			  }
	    return true;
	}
}
