/*
 * Handles sign-up: it reads name, email and password, rejects blank input, encrypts the password
 * with AESCrypt and posts a form to the registration endpoint through OkHttp without blocking the
 * UI thread. The form also carries a device id and default non-premium subscription fields. On a
 * JSON reply whose status is "true", it copies the returned subscription fields and a login flag
 * into the "userData" preferences, then opens PremiumDialog and closes itself. Otherwise it shows
 * the server's message or a generic error. The progress dialog is shown before the request and
 * dismissed on network failure, rejection, success and unparseable JSON.
 */
package com.dorvatix.englishmanga.manga.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.utils.DeviceUuidFactory;
import com.scottyab.aescrypt.AESCrypt;

import java.io.IOException;
import java.security.GeneralSecurityException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

    EditText name,email,password;
    Button register;

    /**
     * Built once in onCreate and reused for every submit; both the click handler and the network
     * callbacks use it.
     */
    ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        register = findViewById(R.id.register);

        pd=new ProgressDialog(this);
        pd.setTitle(getString(R.string.checking));
        pd.setMessage(getString(R.string.wait_msg));
        // Touching outside cannot close the dialog, so it stays up until one of the response
        // handlers dismisses it.
        pd.setCanceledOnTouchOutside(false);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name_str=name.getText().toString();
                String email_str=email.getText().toString();
                String pass_str=password.getText().toString();


                if(name_str.trim().equalsIgnoreCase("") || email_str.trim().equalsIgnoreCase("") || pass_str.trim().equalsIgnoreCase("")){

                    Toast.makeText(Register.this, "Please Fill All Details", Toast.LENGTH_SHORT).show();

                }else{
                    // The key comes from a string resource; AESCrypt.encrypt takes the key first
                    // and the plaintext second.
                    String password_encr=getResources().getString(R.string.passwordforencryption);

                    // stays empty if encryption fails
                    String encryptedPassword="";
                    try {
                         encryptedPassword = AESCrypt.encrypt(password_encr, pass_str);

                    } catch (GeneralSecurityException e) {
                    }


                    DeviceUuidFactory df = new DeviceUuidFactory(Register.this);
                    final String deviceid=  String.valueOf(df.getDeviceUuid());

                    pd.show();
                    OkHttpClient client = new OkHttpClient();
                    // A new account is posted as non-premium with package ids "0" and blank expiry
                    // fields; on success the server's copies of these fields are stored.
                    FormBody formBody = new FormBody.Builder()
                            .add("email", email_str)
                            .add("deviceid", deviceid)
                            .add("expirty_date", "")
                            .add("expirty_date1", "")
                            .add("expirty_date2", "")
                            .add("is_premium", "0")
                            .add("name", name_str)
                            .add("package_id", "0")
                            .add("package_id1", "0")
                            .add("package_id2", "0")
                            .add("password", encryptedPassword)
                            .build();
                    Request request = new Request.Builder()
                            .url("https://reader-api.example/api/api_register.php")
                            .post(formBody)
                            .build();

                    // enqueue returns at once and runs the callbacks on an OkHttp background
                    // thread, which is why every view or dialog change below goes through
                    // runOnUiThread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, final IOException e) {
                            // A network failure only closes the dialog; no message is shown.
                            e.printStackTrace();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            // string() consumes the response body, so it is read once here and
                            // parsed from the saved text.
                            final String strResponse = response.body().string();
                            try {
                                final JSONObject finalJobj = new JSONObject(strResponse);
                                // The status is compared case-insensitively, so "True" also counts
                                // as success; any other value, such as "false", goes to the else
                                // branch.
                                if(finalJobj.getString("status").equalsIgnoreCase("true")){

                                    SharedPreferences prefs = getSharedPreferences("userData", 0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // These values arrive as strings and are parsed to ints; a
                                    // non-numeric value throws NumberFormatException, which the
                                    // JSONException catch below does not handle.
                                    editor.putInt("is_premium", Integer.parseInt( finalJobj.getString("is_premium")));
                                    editor.putInt("package_id", Integer.parseInt( finalJobj.getString("package_id")));
                                    editor.putInt("package_id1", Integer.parseInt( finalJobj.getString("package_id1")));
                                    editor.putInt("package_id2", Integer.parseInt( finalJobj.getString("package_id2")));
                                    editor.putString("expirty_date", finalJobj.getString("expirty_date"));
                                    editor.putString("expirty_date1", finalJobj.getString("expirty_date1"));
                                    editor.putString("expirty_date2", finalJobj.getString("expirty_date2"));
                                    editor.putString("email", finalJobj.getString("email"));
                                    // The login flag is stored as the string "1", not as an int or
                                    // boolean.
                                    editor.putString("islogin", "1");
                                    // commit writes synchronously on this background thread, so
                                    // the values are saved before PremiumDialog is started.
                                    editor.commit();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            name.setText("");
                                            email.setText("");
                                            password.setText("");

                                            pd.dismiss();
                                            Intent intent=new Intent(Register.this,PremiumDialog.class);
                                            startActivity(intent);
                                            // finish removes the registration screen, so Back from
                                            // PremiumDialog does not return here.
                                            finish();
                                        }
                                    });
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pd.dismiss();
                                            try {
                                                // The server message is read from the key "Message"
                                                // with a capital M; if it is missing, the generic
                                                // R.string.sww text is shown.
                                                Toast.makeText(Register.this, finalJobj.getString("Message"), Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                Toast.makeText(Register.this, R.string.sww, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A missing key in the success branch also lands here before
                                // commit runs, so none of the fields are saved.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                        Toast.makeText(Register.this, R.string.sww, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
