/*
 * Lets the user add a contact by choosing an account type and typing a user name. The chosen
 * type's token is put in front of the trimmed, lowercased name to form the id sent to the service.
 * The account-type picker dialog and the text watcher share the fields accountType,
 * accountTypeIndex and addButton with the add handler, which reads whatever they last set.
 * onCreate calls initTitleBar before initViews, which uses the title-bar fields leftButton and
 * titleText.
 */
package com.alibaba.mobileim.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.model.GroupModel;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.widget.AlertDialog;
import com.alibaba.mobileim.xml.AccountType;

/**
 * 增加联系人
 *
 */
public class AddContactActivity extends AliActivityEx
{
    ImageButton accountTypeButton;
    TextView accountTypeText;
    Button addButton;
    EditText userNameEdit;
    /**
     * Account type used to build the id. It starts as the first entry of AccountType.findTypes and
     * is replaced whenever the picker changes it.
     */
    AccountType accountType;
    
    /**
     * Index into AccountType.findTypes of the current choice. It is passed to the picker so the
     * dialog opens with that row checked, and 0 matches the initial accountType.
     */
    int accountTypeIndex = 0;
    
    private void initViews()
    {
        leftButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
        });
        
        titleText.setText(R.string.Add_Contact_Title_Text);
        
        accountTypeButton = (ImageButton)findViewById(R.id.login_account_type_imagebutton);
        accountTypeText = (TextView)findViewById(R.id.login_account_type_textview);
        // Caps the shown type name at 20 characters.
        accountTypeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        
        accountTypeText.setText(((AccountType)AccountType.findTypes.get(0)).displayName);
        accountType = (AccountType)AccountType.findTypes.get(0);
        
        accountTypeButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(AddContactActivity.this); 
                builder.setTitle(R.string.strSelectAccountType);
                ArrayAdapter<AccountType> adapter = new ArrayAdapter<AccountType>(AddContactActivity.this, 
                        android.R.layout.simple_spinner_dropdown_item, AccountType.findTypes); 
                // Picking a row updates the index, the label and accountType together, then closes
                // the dialog, so all three stay in step.
                builder.setSingleChoiceItems(adapter, accountTypeIndex, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        accountTypeIndex = which;
                        AccountType accountType2 = (AccountType)AccountType.findTypes.get(which);
                        accountTypeText.setText(accountType2.displayName);
                        accountType = accountType2;
                        dialog.dismiss();
                    }
                });
                
                builder.setPositiveButton(R.string.CCancle, null);
                builder.create().show();
			}
        });
        
        addButton = (Button)findViewById(R.id.add_contact_button);
        // The button starts disabled, with the dimmed text color used for that state, until the
        // name has non-blank text.
        addButton.setEnabled(false);
        addButton.setTextColor(0xff909090);
        
        userNameEdit = (EditText)findViewById(R.id.login_user_name_edittext);
        
        userNameEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				if (addButton != null)
				{
		            // Whitespace-only input counts as empty, so "   " keeps the button disabled.
		            if (userNameEdit.getText().toString().trim().length() < 1)
		            {
		                addButton.setEnabled(false);
		                addButton.setTextColor(0xff909090);
		            }
		            else
		            {
		                addButton.setEnabled(true);
		                addButton.setTextColor(0xff363636);
		            }                
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}
        });        
        
        // The watcher reacts only to later edits, so the current text is checked once here to set
        // the starting state.
        if(userNameEdit.getText().toString().trim().length() < 1)
        {
            addButton.setEnabled(false);
            addButton.setTextColor(0xff909090);
        }
        else
        {
            addButton.setEnabled(true);
            addButton.setTextColor(0xff363636);
        }
        
        addButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Example: with a type token T and input " Bob ", userName is "bob" and userId is
				// "Tbob".
				String userName = userNameEdit.getText().toString().trim().toLowerCase();
				if (userName == null || userName.length() == 0)
					return;
				
				if (AppManager.aliwwInstance == null)
					return;
				
				String userId = accountType.token + userName;
				// An existing contact is rejected when it is already a non-black friend or when it
				// is black-listed. An existing contact that is neither is still added.
				ContactModel contact = AppManager.aliwwInstance.mUsers.getUser(userId);
				if (contact != null)
				{
					if (!contact.isBlack && GroupModel.isFriendGroup(contact.groupId))
					{
						NotifyManager.showShortToast(getString(R.string.DAConnotAddInfo));
						return;
					}
					
					if (contact.isBlack)
					{
						NotifyManager.showShortToast(getString(R.string.LCannotAddBlack));
						return;
					}					
				}
				else
				{
					// The self check runs only when no contact with that id is known.
					if (userId.equals(AppManager.aliwwInstance.getmCurrentAccount().contact))
					{
						NotifyManager.showShortToast(getString(R.string.DACannotAddSelf));
						return;						
					}
				}
				
				// Without a service helper nothing is sent and the screen stays open. Otherwise
				// the request goes out and the screen closes at once, without waiting for a
				// result.
				if (AppManager.aliwwInstance.mAliwwServiceUtil != null)
				{
					AppManager.aliwwInstance.mAliwwServiceUtil.addContact(userId);
					finish();
				}
			}
        });
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if (restartPending)
            return;
        setContentView(R.layout.add_contact);
        
        initTitleBar();
        initViews();
        
    }
}
