/*
 * Lists the profiles (roles) linked to the signed-in account and lets the user switch to one of
 * them. FetchUserProfile loads several JSON arrays that are aligned by index, combines entry i of
 * each into a Profile, marks the one matching the first selected role, and passes the list to
 * UserProfileAdapter together with profileDisplayListener. When the adapter calls changeProfile,
 * ChangeProfile posts the profile's school id, user type and, for parents only, the student id. On
 * a valid reply it writes the returned profile into the login preferences, clears the database and
 * recreates the activity. The progress dialog is a shared field that the change task replaces and
 * hideDialog closes.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.UserProfileAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.config.UserType;
import com.mibero.apps.discovery.model.Profile;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfilesFragment extends Fragment {
	RecyclerView mRecycleView;
	UserProfileAdapter userProfileAdapter;
	/**
	 * Created in onCreateView and replaced in each ChangeProfile.onPreExecute; hideDialog closes
	 * whichever instance is current.
	 */
	private ProgressDialog pDialog;
	private TextView mappedProfileTxt;
	
	/**
	 * Given to the adapter; it checks connectivity before starting a profile change and shows a
	 * toast instead when offline.
	 */
	private ProfileDisplayListener profileDisplayListener = new ProfileDisplayListener() {

		@Override
		public void changeProfile(Profile profile) {
			if (!ConnectionDetector.isConnectingToInternet(getContext())) {
				Toast.makeText(getContext(), getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			} else {
				new ChangeProfile(profile).execute();
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_roles_fragment,
				container, false);

		mRecycleView = (RecyclerView) view.findViewById(R.id.RoleList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext(), LinearLayoutManager.VERTICAL, false);
		mRecycleView.setLayoutManager(layoutManager);
		mappedProfileTxt = (TextView) view.findViewById(R.id.mappedProfileTxt);
		pDialog = new ProgressDialog(getContext());
		pDialog.setCancelable(false);
		// When offline nothing is fetched, so the list and its label stay empty.
		if (!ConnectionDetector.isConnectingToInternet(getContext())) {
			Toast.makeText(getContext(), getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			new FetchUserProfile().execute();

		}

		return view;
	}

	private void showDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hideDialog() {
		// Does nothing when no dialog exists or none is showing.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	public class ChangeProfile extends AsyncTask<Void, Void, String> {
		Profile profile;

		ChangeProfile(Profile profile) {
			this.profile = profile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each change gets a new dialog with the wait message, stored in the field so that
			// hideDialog closes this one.
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage(getString(R.string.please_wait));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... voids) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			NameValuePair nameValuePair1 = new BasicNameValuePair(
					"post_school_id", profile.getSchoolId());
			NameValuePair nameValuePair2 = new BasicNameValuePair(
					"post_user_type", profile.getUserType());
			NameValuePair nameValuePair3 = new BasicNameValuePair(
					"post_student_id", profile.getStudentId());
			nameValuePairs.add(nameValuePair1);
			nameValuePairs.add(nameValuePair2);
			// The student id is sent only when the user type equals the Parent value; other types
			// send just two pairs.
			if (UserType.Parent.getValue().equals(profile.getUserType())) {
				nameValuePairs.add(nameValuePair3);
			}

			ServiceHandler sh = new ServiceHandler();

			return sh.makeServiceCall(Config.CHANGE_USER_ROLES,
					2, nameValuePairs);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			// The reply is handled after a 1000 ms delay on a Handler bound to the calling thread,
			// so the dialog stays up for at least that second.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					hideDialog();
					// The user may have left the screen meanwhile
					if (!isAdded()) {
						return;
					}
					if (!Util.isValueEmptyOrNull(result)
							&& Util.isResponseValidJSON(result)) {
						Gson gson = new Gson();
						// The reply is read as a Profile, and its user type, student id and school
						// id become the stored session values.
						Profile profile = gson.fromJson(result, Profile.class);
						SharedPreferences sharedPreferences = getActivity()
								.getSharedPreferences("myloginapp",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						editor.putBoolean("loggedin", true);
						editor.putString("usertype", profile.getUserType());
						editor.putString("EXTRA_STUDENT_ID",
								profile.getStudentId());
						editor.putString("EXTRA_SCHOOL_ID",
								profile.getSchoolId());
						// commit writes to disk synchronously, so the new values are saved before
						// the database is cleared and the activity recreated.
						editor.commit();
						Util.clearDataBase(getActivity());
						Config.loggin = false;
						getActivity().recreate();

					} else {
						Toast.makeText(getContext(),
								getString(R.string.something_went_wrong),
								Toast.LENGTH_SHORT).show();
					}
				}
			}, 1000);

		}
	}

	/**
	 * Async task class to get the list of the asign role from server
	 * */
	private class FetchUserProfile extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			return sh.makeServiceCall(Config.GET_USER_ROLES,
					1);
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			super.onPostExecute(jsonStr);
			if (!Util.isValueEmptyOrNull(jsonStr)
					&& Util.isResponseValidJSON(jsonStr)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// Each field holds a JSON array, which is turned into a string here and then
					// parsed by Gson into a List<String>.
					String schoolId = jsonObject.get("school_id").toString();
					String userName = jsonObject.get("user_name").toString();
					String userType = jsonObject.get("user_type").toString();
					String studentId = jsonObject.get("student_id").toString();
					String first_role_id = jsonObject.get("display_role")
							.toString();
					String selected_role_id = jsonObject.get(
							"selectedDisplayRole").toString();
					Type listType = new TypeToken<ArrayList<String>>() {
					}.getType();
					Gson gson = new Gson();
					List<String> schoolIdList = gson.fromJson(schoolId,
							listType);
					List<String> userNameList = gson.fromJson(userName,
							listType);
					List<String> userTypeList = gson.fromJson(userType,
							listType);
					List<String> studentIdList = gson.fromJson(studentId,
							listType);
					List<String> roleList_id = gson.fromJson(first_role_id,
							listType);
					List<String> selectedUserRole = gson.fromJson(
							selected_role_id, listType);

					List<Profile> profiles = new ArrayList<Profile>();
					Profile profile;
					// The loop count comes from roleList_id, so the other lists need at least as
					// many entries; for example, roles ["A","B"] with selected ["B"] give two
					// profiles with only the second one marked.
					for (int i = 0; i < roleList_id.size(); i++) {
						// Only the first entry of selectedDisplayRole is compared; if it is null
						// or empty, no profile is marked.
						boolean selected = (selectedUserRole != null
								&& !selectedUserRole.isEmpty()
								&& selectedUserRole.get(0).equals(
										roleList_id.get(i)));
						profile = new Profile(schoolIdList.get(i),
								userNameList.get(i), userTypeList.get(i),
								studentIdList.get(i), roleList_id.get(i),
								selected);
						profiles.add(profile);
					}
					// The label appears only after the list has been built and attached.
					mappedProfileTxt.setVisibility(View.VISIBLE);
					userProfileAdapter = new UserProfileAdapter(getContext(),
							profiles, profileDisplayListener);
					mRecycleView.setAdapter(userProfileAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// On an empty or invalid reply the failure is only logged, and the list stays
				// empty.
				Log.e("PROFILE", "Couldn't get any data from the url");
			}

		}

	}

	/**
	 * Callback the adapter uses to ask the fragment to switch to a chosen profile.
	 */
	public interface ProfileDisplayListener {
		public void changeProfile(Profile profile);
	}

}
