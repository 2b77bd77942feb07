/*
 * Shows the user's contacts by placing a chat-library contact list fragment into this fragment's
 * container and feeding it the contact map from DemoHelper. Tapping a contact opens
 * FriendInfoActivity for that user. Setup also sets the shared SaveContacts.feirnd_requested flag
 * from a preference stored under the current user id. An exception during setup is printed, and
 * the inflated view is still returned.
 */
package com.example.nb.myapplication.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.example.nb.myapplication.Util.PreferencesManager;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseContactListFragment;

import java.util.Map;

public class AddressBookFragment extends Fragment {

    private View view;
    /**
     * Host layout whose id is also the container that the contact list fragment is looked up in
     * and added to.
     */
    RelativeLayout address_book_container;
    private EaseContactListFragment contactListFragment;
    Map<String,EaseUser> map;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.addressbookfragment_layout,null);
        address_book_container= (RelativeLayout) view.findViewById(R.id.address_book_container);
        try {
            // A list that the fragment manager restored into the container is reused, else a new
            // one is added. commit() runs asynchronously, so the contacts map and click listener
            // set below are in place before the list fragment builds its view.
            contactListFragment = (EaseContactListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.address_book_container);
            if (contactListFragment == null) {
                contactListFragment = new EaseContactListFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.address_book_container, contactListFragment).commit();
            }
            //联系人的map列表，key-联系人id，value-用户
            map = DemoHelper.getContactList();
            contactListFragment.setContactsMap(map);
            contactListFragment.setContactListItemClickListener(new EaseContactListFragment.EaseContactListItemClickListener() {
                @Override
                public void onListItemClicked(EaseUser user) {
                    // The clicked contact's username travels as the "findId" extra.
                    startActivity(new Intent(getActivity(), FriendInfoActivity.class).putExtra("findId", user.getUsername()));
                }
            });
            // Both the key and the second argument are the current user id as text.
            String result= PreferencesManager.getInstance().getInfo(String.valueOf(User.getId()),String.valueOf(User.getId()));
            // Comparing from the literal side means a null result gives false rather than
            // throwing, so only a stored "0" sets the flag.
            if("0".equals(result)){
                SaveContacts.feirnd_requested=true;
            }else {
                SaveContacts.feirnd_requested=false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

}
