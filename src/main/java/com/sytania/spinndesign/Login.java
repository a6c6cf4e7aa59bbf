/*
 * Runs the sign-in screen: on start it reads a stored app key and username from shared preferences
 * and then either shows the login form or resumes the session. Login, sign-up and resume all post
 * to one URL through one Volley queue, and only their parameters differ. When a login or sign-up
 * reply carries a non-empty new_app_key and new_app_name, both are saved and resumeSession posts
 * them back. Only a resume reply holding both values opens Authentication and finishes this
 * activity. The signUpResponse view serves as the status line on every path.
 */
package com.sytania.spinndesign;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity{

    private Button reTryBtn;
    /**
     * SHARED_PREFS names the preferences file and USERNAME and APP_KEY are its keys; they are
     * public, so other classes can read the same stored session.
     */
    public static final String SHARED_PREFS="shared_prefs_app";
    public static final String USERNAME="shared_prefs_app_text";
    public static final String APP_KEY="shared_prefs_app_key";
    private NestedScrollView loginCont;
    private NestedScrollView signUpCont;
    private ProgressBar loadingLogin;
    private EditText loginUsername;
    private EditText loginPassword;
    private Button loginBtn;
    private Button signUpBtn;
    private EditText signUpPassword;
    private EditText signUpPasswordS;
    private EditText signUpPhoneNo;
    private EditText signUpUsername;
    private EditText signUpUsernameS;
    private EditText signUpEmail;
    private TextView loginLabel;
    private TextView signUpResponse;
    private RequestQueue requestQueue;
    /**
     * app_key and username are filled from preferences and sent by resumeSession's getParams; name
     * through phn hold the sign-up values copied just before that request is queued, because
     * getParams reads them only when Volley builds the body.
     */
    public String app_key;
    public String username;
    public String name;
    public String name1;
    public String em;
    public String pass;
    public String pass1;
    public String phn;
    /**
     * Every request in this activity posts to this URL. The JVM property spinn.portal.url, where
     * set, takes the place of the portal's own address.
     */
    private String url=System.getProperty("spinn.portal.url", "https://www.app-portal.example/updaters/user_login.php");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginUsername=findViewById(R.id.loginUsername);
        loginPassword=findViewById(R.id.loginPassword);
        loginBtn=findViewById(R.id.loginBtn);
        reTryBtn=findViewById(R.id.reTryBtn);
        loadingLogin=findViewById(R.id.loadingLogin);
        TextView signUpTextView=findViewById(R.id.signUp);
        signUpBtn=findViewById(R.id.signUpBtn);
        signUpPassword=findViewById(R.id.signUpPassword);
        signUpPasswordS=findViewById(R.id.signUpPasswordS);
        signUpPhoneNo=findViewById(R.id.signUpPhoneNo);
        signUpResponse=findViewById(R.id.signupResponse);
        signUpUsername=findViewById(R.id.signUpUsername);
        signUpUsernameS=findViewById(R.id.signUpUsernameS);
        signUpEmail=findViewById(R.id.signUpEmail);
        loginLabel=findViewById(R.id.loginLabel);
        TextView termsTextView= findViewById(R.id.terms);
        TextView policyTextView=findViewById(R.id.policy);
        TextView loginTextView=findViewById(R.id.login);
        loginCont=findViewById(R.id.loginCont);
        signUpCont=findViewById(R.id.signUpCont);
        // The queue is built on the application context and is stopped in onDestroy.
        requestQueue= Volley.newRequestQueue(getApplicationContext());
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the label's existing paint flags and only adds the
        // underline.
        signUpTextView.setPaintFlags(signUpTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginTextView.setPaintFlags(loginTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsTextView.setPaintFlags(termsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        policyTextView.setPaintFlags(policyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // SRC_IN keeps the spinner's shape but paints it white.
        loadingLogin.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // Runs only after every view and the queue exist, because it may switch containers and
        // send a request at once.
        view_appkey();
        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLabel.setText("SignUp");
                signUpResponse.setText("Sign Up");
                activitysignup();

            }
        });
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLabel.setText("Login");
                signUpResponse.setText("Enter your username and password to login");
                activitylogin();
            }
        });
        // The retry button is only made visible after a failed resume, and it repeats
        // resumeSession with whatever is stored.
        reTryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLabel.setText("Logging in...");
                signUpResponse.setText("Logging in. Please wait .....");
                activityResumeSession();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads once the activity is gone.
        requestQueue.stop();
    }
    /**
     * Shows only the login form, with the spinner and retry button hidden; it is the fallback
     * whenever no usable session exists.
     */
    private void activitylogin(){
        loginCont.setVisibility(View.VISIBLE);
        signUpCont.setVisibility(View.GONE);
        loginLabel.setText("Login");
        reTryBtn.setVisibility(View.GONE);
        loadingLogin.setVisibility(View.GONE);

    }
    /**
     * setOnClickListener replaces any earlier listener, so re-entering the sign-up form leaves
     * exactly one handler on the button.
     */
    private void activitysignup(){
        signUpCont.setVisibility(View.VISIBLE);
        loginCont.setVisibility(View.GONE);
        loginLabel.setText("SignUp");
        reTryBtn.setVisibility(View.GONE);
        loadingLogin.setVisibility(View.GONE);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
    }
    /**
     * Hides both forms, the retry button and the spinner before asking the server, so the only
     * feedback during the request is the label and status text.
     */
    private void activityResumeSession() {
        signUpCont.setVisibility(View.GONE);
        loginCont.setVisibility(View.GONE);
        reTryBtn.setVisibility(View.GONE);
        loadingLogin.setVisibility(View.GONE);
        resumeSession();
    }
    /**
     * Checks run in a fixed order: any empty field first, then the two passwords must match, then
     * a length of at least 8. For example "abc1234" typed twice passes the first two and is
     * stopped by the length check, while "abc12345" typed twice goes on to the request.
     */
    private void signup(){
        pass=signUpPassword.getText().toString();
        pass1=signUpPasswordS.getText().toString();
        name=signUpUsername.getText().toString();
        name1=signUpUsernameS.getText().toString();
        phn=signUpPhoneNo.getText().toString();
        em=signUpEmail.getText().toString();
        if(pass.isEmpty()||pass1.isEmpty()||name.isEmpty()|| name1.isEmpty() || phn.isEmpty() || em.isEmpty()){
            signUpResponse.setText("Please fill in all the fields");
        }else{
            if(!(pass.equals(pass1))){
                signUpResponse.setText("Passwords not matching. Please check passwords");
            }else if(pass.length()<8){
                signUpResponse.setText("Passwords too short. Password must at least 8 characters");
            }else{
                loadingLogin.setVisibility(View.VISIBLE);
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingLogin.setVisibility(View.GONE);

                        try {
                            JSONObject responseJSON= new JSONObject(response);
                            signUpResponse.setText(responseJSON.getString("register_response"));
                            loadingLogin.setVisibility(View.GONE);
                            // Success needs both new_app_key and new_app_name to be non-empty; if
                            // the reply lacks either key, getString throws JSONException and the
                            // catch below shows the generic sign-up error.
                            if(responseJSON.getString("new_app_key").isEmpty() || responseJSON.getString("new_app_key")==null || responseJSON.getString("new_app_key").length()==0){
                                loadingLogin.setVisibility(View.GONE);
                                signUpResponse.setText(responseJSON.getString("register_response"));
                            }else if(responseJSON.getString("new_app_name").isEmpty() || responseJSON.getString("new_app_name")==null || responseJSON.getString("new_app_name").length()==0){
                                loadingLogin.setVisibility(View.GONE);
                                signUpResponse.setText(responseJSON.getString("register_response"));
                            }else{


                                signUpResponse.setText(responseJSON.getString("register_response"));
                                // apply writes to disk in the background but updates the in-memory
                                // values at once, so the resumeSession called next already reads
                                // the new key and name.
                                SharedPreferences preferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
                                SharedPreferences.Editor editor=preferences.edit();
                                editor.putString(USERNAME,responseJSON.getString("new_app_name"));
                                editor.putString(APP_KEY,responseJSON.getString("new_app_key"));
                                editor.apply();
                                activityResumeSession();



                            }






                        } catch (JSONException e) {
                            // Reached for a reply that is not a JSON object or lacks
                            // register_response or one of the two keys.
                            Log.d("Error", e.toString());
                            loadingLogin.setVisibility(View.GONE);
                            signUpResponse.setText("An error while signing you up. Please try again ");


                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs for network errors, HTTP error codes and timeouts once the retry
                        // policy is used up.
                        loadingLogin.setVisibility(View.GONE);
                        signUpResponse.setText("An error while signing you up. Please try again ");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params=new HashMap<>();
                        // The empty-valued register_user and android_f_t_login entries mark this
                        // request, since the URL is shared and only the parameter names differ
                        // between the three requests.
                        params.put("register_user","");
                        params.put("android_f_t_login","");
                        params.put("first_name",name);
                        params.put("second_name",name1);
                        params.put("email_address",em);
                        params.put("phone_number",phn);
                        params.put("password",pass);

                        return params;
                    }
                };
                // The first attempt waits 50000 ms; with Volley's defaults of one retry and a
                // backoff multiplier of 1, the second attempt waits 100000 ms before the error
                // listener runs.
                request.setRetryPolicy(new DefaultRetryPolicy(50000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);


            }
        }
    }
    private void login(){
        // Only emptiness is checked here; all other validation is left to the server's reply.
        if(loginUsername.getText().toString().isEmpty() || loginPassword.getText().toString().isEmpty()){
            signUpResponse.setText("Please enter your email and password");
        }else{
            signUpResponse.setText("Logging in. Please wait...");
            loadingLogin.setVisibility(View.VISIBLE);
            StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingLogin.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // Same two-value success rule as sign-up, but the message shown comes from
                        // login_response.
                        if(jsonObject.getString("new_app_key").isEmpty()||jsonObject.getString("new_app_key")==null || jsonObject.getString("new_app_key").length()==0){

                            signUpResponse.setText(jsonObject.getString("login_response"));
                        }else if(jsonObject.getString("new_app_name").isEmpty()||jsonObject.getString("new_app_name")==null || jsonObject.getString("new_app_name").length()==0){
                            signUpResponse.setText(jsonObject.getString("login_response"));
                        }else {

                            signUpResponse.setText(jsonObject.getString("login_response"));
                            SharedPreferences preferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString(USERNAME,jsonObject.getString("new_app_name"));
                            editor.putString(APP_KEY,jsonObject.getString("new_app_key"));
                            editor.apply();
                            // Login never opens the next screen itself: the saved values are
                            // checked again by the server through resumeSession.
                            activityResumeSession();

                        }



                    } catch (JSONException e) {
                        Log.d("Error", e.toString());
                        loadingLogin.setVisibility(View.GONE);
                        signUpResponse.setText("Error while logging you in. Please check your network connection. ");

                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingLogin.setVisibility(View.GONE);
                    signUpResponse.setText("Error while logging you in. Please contact us for more. ");
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params=new HashMap<>();
                    params.put("android_f_t_login","");
                    params.put("user_login","");
                    // Read from the text fields when Volley builds the body, not when the button
                    // was tapped.
                    params.put("username", loginUsername.getText().toString());
                    params.put("pass",loginPassword.getText().toString());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
    }
    /**
     * getString defaults to an empty string, so a missing key and a missing username both count as
     * "not logged in".
     */
    public void view_appkey(){
        loadingLogin.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
        app_key=sharedPreferences.getString(APP_KEY,"");
        username=sharedPreferences.getString(USERNAME,"");
        if(app_key.isEmpty() || username.isEmpty()){
            // activitylogin hides the spinner again right after this.
            loadingLogin.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(),"Not logged in" ,Toast.LENGTH_SHORT).show();
            signUpResponse.setText("Enter your email and Password to login");
            activitylogin();
        }else{
            loadingLogin.setVisibility(View.GONE);
            // With both values present, the forms are skipped and the stored session is sent
            // straight to the server.
            activityResumeSession();
        }

    }
    /**
     * Reads preferences again instead of using the fields, so values that login or sign-up have
     * just saved are the ones sent.
     */
    private void resumeSession(){
        loginLabel.setText("Logging in...");
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
        app_key=sharedPreferences.getString(APP_KEY,"");
        username=sharedPreferences.getString(USERNAME,"");
        // An empty value sends nothing and falls back to the login form.
        if(app_key.isEmpty() || username.isEmpty()){
            activitylogin();
        }else{

            StringRequest request= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingLogin.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        signUpResponse.setText(jsonObject.getString("new_app_key"));
                        // If either value comes back empty, the stored session is treated as
                        // rejected and the user is sent back to the login form with a toast.
                        if(jsonObject.getString("new_app_key").isEmpty()||jsonObject.getString("new_app_key")==null || jsonObject.getString("new_app_key").length()==0){

                            Toast.makeText(getApplicationContext(),"Not logged in " ,Toast.LENGTH_SHORT).show();
                            signUpResponse.setText("Please Login");
                            activitylogin();
                        }else if(jsonObject.getString("new_app_name").isEmpty()||jsonObject.getString("new_app_name")==null || jsonObject.getString("new_app_name").length()==0){
                            Toast.makeText(getApplicationContext(),"Not logged in " ,Toast.LENGTH_SHORT).show();
                            signUpResponse.setText("Please Login");
                            activitylogin();
                        }else {

                            signUpResponse.setText(jsonObject.getString("login_response"));
                            // The values returned by the server replace the stored ones, so the
                            // next launch sends whatever the server last issued.
                            SharedPreferences preferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString(USERNAME,jsonObject.getString("new_app_name"));
                            editor.putString(APP_KEY,jsonObject.getString("new_app_key"));
                            editor.apply();
                            // A delay of 0 still defers the switch until this response callback
                            // has returned, since the Handler posts to the current thread's
                            // looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The Intent names Authentication explicitly and also carries
                                    // ACTION_VIEW with the portal URI as its data; finish removes
                                    // Login so Back does not return to it.
                                    Intent intent= new Intent(Login.this,Authentication.class);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://www.app-portal.example"));
                                    startActivity(intent);
                                    finish();

                                }
                            },0);

                        }



                    } catch (JSONException e) {
                        // A malformed reply is treated like a network failure: the retry button
                        // appears and the label goes back to "Login".
                        Log.d("Error", e.toString());
                        loadingLogin.setVisibility(View.GONE);
                        signUpResponse.setText("Communication to the server failed. Please try again later or check your internet connection. ");
                        reTryBtn.setVisibility(View.VISIBLE);
                        loginLabel.setText("Login");

                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingLogin.setVisibility(View.GONE);
                    signUpResponse.setText("Communication to the server failed. Please contact us for more. ");
                    reTryBtn.setVisibility(View.VISIBLE);
                    loginLabel.setText("Login");
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params=new HashMap<>();
                    // Sends only the android_s_t_login flag with the stored key and username; no
                    // password is involved in resuming.
                    params.put("android_s_t_login","");
                    params.put("app_key", app_key);
                    params.put("username",username);
                    return params;
                }
            };
            // Same timeout and retry settings as the login and sign-up requests.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);


        }
    }
}
