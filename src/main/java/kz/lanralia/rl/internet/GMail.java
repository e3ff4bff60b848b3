package kz.lanralia.rl.internet;

import android.os.AsyncTask;
import android.util.Log;

public class GMail extends AsyncTask<String, Void, Void> {
	
	@Override
	protected Void doInBackground(String... mail_data) {
		try {
			// Expects five strings: sender account, its password, subject, body and recipients;
			// the account is also used as the sender address.
			GMailSender sender = new GMailSender(mail_data[0], mail_data[1]);
			sender.sendMail(mail_data[2], mail_data[3], mail_data[0], mail_data[4]);     
		} catch (Exception e) {   
			// Failures are only logged; a null getMessage() is logged as "null".
			Log.d("SendMail", String.valueOf(e.getMessage()));
		} 
		
		return null;
	}

}
