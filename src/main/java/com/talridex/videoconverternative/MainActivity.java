package com.talridex.videoconverternative;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import paul.arian.fileselector.FileSelectionActivity;

public class MainActivity extends AppCompatActivity implements GDPR.IGDPRCallback
{
    //All the views in the layout + variables
    ConversionWorkService conversionService;
    NotificationManager manager;
    Notification myNotication;
    SharedPreferences sharedPref;
    SharedPreferences.Editor sharedPrefEditor;
    File conversionDirectory;
    Intent conversionServiceintent;
    boolean mBound = false;
    boolean abort_flag = false;
    boolean isWorking;
    int openCounter = 0;
    String[] videoFrameRatesArray,videoSize,videoQuality;
    String[] formatsArray , audioBitRatesArray;
    ImageButton exitButton,helpButton,rateusbutton;
    Button selectButton,convertButton,abortButton,openConvertedButton;
    Spinner formatsSpinner,audioBitRateSpinner,videoFrameRateSpinner,videoSizeSpinner,videoQualitySpinner;
    TextView selectedFiles,filesProgressText,pecentageIndicatorText;
    RelativeLayout convertedFilesProgress,progressBarPercentSection,bitRateSection,frameRateSection,videoSizeSection,videoQualitySection;
    ProgressBar FileConvertProgress;
    HashMap<String , String> selectedOptions;
    /**
     * These strings are not ad unit ids themselves; SecFormater.getIdFromHash turns the banner one
     * into an id when ads are enabled.
     */
    String state,convertDirectoryLocation,mStartActivityBannerIddHash="987742582;1:;:3838827535396/dwr/rrc/ce" , mStartActivityInterstitialIddHash="589:79;5731:;:3838827535396/dwr/rrc/ce";
    String Command[];
    static public int ScreenHieght;
    MediaMetadataRetriever videoInfoRetriever;
    ArrayList<String> filesToConvert;
    ArrayList<String> filesNames;
    private final static String FILES_TO_UPLOAD = "upload";
    static String SELECTED_FORMAT = "SELECTED_FORMAT", AUDIO_BITRATE="AUDIO_BIT_RATE" , FRAME_RATE="FRAME_RATE" , VIDEO_SIZE = "VIDEO_SIZE" ,VIDEO_QUALITY = "VIDEO_QUALITY";
    Boolean enableAdsLoading = true;
    private AdView mAdView;
    private static final String TAG = "MainActivity";
    private boolean isAlreadyInterstitialShowed = false;
    boolean AdLoaded = false;
    AdRequest adRequest, interstitialAdRequest;
    LinearLayout adsContainer;
    GDPRSetup mSetup;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // Without storage the folder is left unset here; the convert button checks the
            // storage again and sets it then.
            conversionDirectory = new File(Environment.getExternalStoragePublicDirectory("HINZAP_Converted").toString());

            //CREATE THE CONVERTED FOLDER IF IT DOES NOT EXIST
            if (!conversionDirectory.exists())
            {
                conversionDirectory.mkdirs();
            }

            //MAKE GLOBAL VARIABLE TO SAVE THE CONVERTED FILES LOCATION
            convertDirectoryLocation = conversionDirectory.getAbsolutePath();
        }

        //HANDLE RATE US DIALOGUE
        sharedPref = getPreferences(MODE_PRIVATE);
        sharedPrefEditor = sharedPref.edit();
        // The count read here is the value from before this launch, and it is the one the rate
        // dialog check below uses.
        openCounter = sharedPref.getInt("OPEN_COUNTER", 0);
        sharedPrefEditor.putInt("OPEN_COUNTER", openCounter + 1);
        sharedPrefEditor.commit();

        // Decides whether real ad unit ids are used; when false, the sample ad unit ids below are
        // set instead, and adsShowRoutine finishes the activity.
        enableAdsLoading = SecFormater.verifyPackageAntiB("gxkvcptgvtgxpqeqgfkx0urrchhwvuvcgti0oqe", getBaseContext());
        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));

        adsContainer = (LinearLayout) findViewById(R.id.adscontainer);

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        adsContainer.addView(mAdView);
        if (enableAdsLoading) {
            // The banner needs its size and ad unit id set before any loadAd call, which happens
            // only later in adsShowRoutine once consent is known.
            mAdView.setAdUnitId(SecFormater.getIdFromHash(mStartActivityBannerIddHash));
        } else {
            mAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        }
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        if (enableAdsLoading) {
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        } else {
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        }

        GDPR.getInstance().init(this);

        // Consent is checked from onResume, and the library's callbacks then lead to
        // adsShowRoutine, which is the only place ads get loaded.
        mSetup = new GDPRSetup(GDPRDefinitions.ADMOB)
                .withPrivacyPolicy("https://privacy-policy.example/p/blog-page_38.html")
                .withCheckRequestLocation(GDPRLocationCheck.DEFAULT)
                .withBottomSheet(true)
                .withForceSelection(true)
                .withShortQuestion(true)
                .withLoadAdMobNetworks("pub-0000000000000000");


        //GET MEDIA FILE INFO USING THIS CLASS
        videoInfoRetriever = new MediaMetadataRetriever();

        //GET SCREEN HIEGHT IN PIXELS
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        ScreenHieght = display.getHeight();

        //GET ALL VIEWES FROM THE LAYOUT USING FIND VIEW BY ID
        formatsSpinner = (Spinner) findViewById(R.id.formats_spinner);
        audioBitRateSpinner = (Spinner) findViewById(R.id.audio_bitrate_spinner);
        videoFrameRateSpinner = (Spinner) findViewById(R.id.frame_rate_spinner);
        videoSizeSpinner = (Spinner) findViewById(R.id.video_size_spinner);
        videoQualitySpinner = (Spinner) findViewById(R.id.video_quality_spinner);
        exitButton = (ImageButton) findViewById(R.id.exitbutton);
        helpButton = (ImageButton) findViewById(R.id.helpbutton);
        rateusbutton = (ImageButton) findViewById(R.id.rateusbutton);
        selectButton = (Button) findViewById(R.id.selectFilesButton);
        convertButton = (Button) findViewById(R.id.convert_button);
        abortButton = (Button) findViewById(R.id.abort_button);
        openConvertedButton = (Button) findViewById(R.id.open_converted_button);
        selectedFiles = (TextView) findViewById(R.id.selectedfiles);
        filesProgressText = (TextView) findViewById(R.id.converted_files_progress_indicator);
        convertedFilesProgress = (RelativeLayout) findViewById(R.id.converted_files_progress_section);
        progressBarPercentSection = (RelativeLayout) findViewById(R.id.converted_files_percentage_section);
        bitRateSection = (RelativeLayout) findViewById(R.id.audio_bitrate_section);
        frameRateSection = (RelativeLayout) findViewById(R.id.frame_rate_section);
        videoSizeSection = (RelativeLayout) findViewById(R.id.video_size_section);
        videoQualitySection = (RelativeLayout) findViewById(R.id.video_quality_section);
        FileConvertProgress = (ProgressBar) findViewById(R.id.progressBar);
        pecentageIndicatorText = (TextView) findViewById(R.id.converted_files_percentage_indicator_label);

        //SET THE GRADIENT COLOR FOR FOR ALL THE PROGRESS BARS
        Drawable drawable = getResources().getDrawable(R.drawable.progress_bar_style);
        FileConvertProgress.setProgressDrawable(drawable);


        //INITIALIZE THE ARRAYLISTS + SELECTED OPTIONS HASHMAP
        filesToConvert = new ArrayList<>();
        filesNames = new ArrayList<>();
        selectedOptions = new HashMap<>();

        //get formats arrays from the STRINGS XML or MainActivit RES/VALUES/STRINGS.XML + ADD IT TO THE FORMATS SPINNER
        formatsArray = getResources().getStringArray(R.array.formats_array);
        FormatsSpinnerAdapter formatsSpinnerArrayAdapter = new FormatsSpinnerAdapter(getBaseContext(), R.layout.formats_spinner_item, formatsArray);
        formatsSpinner.setAdapter(formatsSpinnerArrayAdapter);

        //get BitRates array from the STRINGS XML or MainActivit RES/VALUES/STRINGS.XML + ADD IT TO THE BITRATES SPINNER
        audioBitRatesArray = getResources().getStringArray(R.array.audio_bitrate_array);
        OptionsSpinnerAdapter bitRateSpinnerArrayAdapter = new OptionsSpinnerAdapter(getBaseContext(), R.layout.options_spinner_item, audioBitRatesArray);
        audioBitRateSpinner.setAdapter(bitRateSpinnerArrayAdapter);

        //get video frame rates array from the STRINGS XML or MainActivit RES/VALUES/STRINGS.XML + ADD IT TO THE FRAME RATES SPINNER
        videoFrameRatesArray = getResources().getStringArray(R.array.frame_rate_array);
        OptionsSpinnerAdapter videoFrameRateSpinnerArrayAdapter = new OptionsSpinnerAdapter(getBaseContext(), R.layout.options_spinner_item, videoFrameRatesArray);
        videoFrameRateSpinner.setAdapter(videoFrameRateSpinnerArrayAdapter);

        //get video sizes array from the STRINGS XML or MainActivit RES/VALUES/STRINGS.XML
        videoSize = getResources().getStringArray(R.array.video_size_array);
        OptionsSpinnerAdapter videoSizeSpinnerArrayAdapter = new OptionsSpinnerAdapter(getBaseContext(), R.layout.options_spinner_item, videoSize);
        videoSizeSpinner.setAdapter(videoSizeSpinnerArrayAdapter);

        //get video quailty levels array from the STRINGS XML or MainActivit RES/VALUES/STRINGS.XML + ADD IT TO THE QAULITY SPINNER
        videoQuality = getResources().getStringArray(R.array.video_quality_array);
        OptionsSpinnerAdapter videoQualitySpinnerArrayAdapter = new OptionsSpinnerAdapter(getBaseContext(), R.layout.options_spinner_item, videoQuality);
        videoQualitySpinner.setAdapter(videoQualitySpinnerArrayAdapter);

        if (openCounter >= 1)
        {
            rateusbutton.setVisibility(View.VISIBLE);

            int rated = sharedPref.getInt("RATED", 0);
            if (rated != 1)
            {
                // openCounter is the count before this launch, so the dialog appears on the 3rd,
                // 5th, 7th and later odd launches until RATED is 1. The check against zero below
                // always passes here because the outer check needs openCounter >= 1.
                if (openCounter % 2 == 0)
                {
                    if (openCounter != 0)
                    {
                        RateAppDialogue rateDialog = new RateAppDialogue(this);
                        rateDialog.show();
                        int screenHeight = ((WindowManager) getSystemService(WINDOW_SERVICE))
                                .getDefaultDisplay().getHeight();
                        // The width wraps the content; the height is half the screen, for
                        // example 960 px on a 1920 px display.
                        rateDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, screenHeight / 2);
                    }
                }
            }
        }

        //OPEN CONVERTED FILES LOCATION USING THE BUILT IN FILES APP/SYSTEM FILE EXPLORER FOR NOW
        openConvertedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent opendir = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/HINZAP_Converted/");

                Log.d("Dir", convertDirectoryLocation + "/");
                opendir.setDataAndType(uri, "*/*");
                startActivity(Intent.createChooser(opendir, "Open folder"));
            }
        });


        //RATE OUR APP BUTTON HERE
        rateusbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="+getBaseContext().getPackageName())));
                }
            }
        });

        //CLOSE APP BUTTON , YOU CAN CLOSE THE APP IF AND ONLY IF THE CONVERSION PROCESS IS DONE OR ABORTED
        //IF THE SERVICE DIDNT STOPPED YET THEN YOU CAN ONLY ROLL BACK THE APP AND SERIVCE WILL CONTINUE WORKING
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same rule as onBackPressed: the process is kept alive only while the bound
                // service reports it is working.
                if (conversionService != null)
                {
                    if (conversionService.isWorking())
                    {
                        moveTaskToBack(true);
                    } else
                    {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                } else
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });


        //HERE YOU ABORT THE WORKING SERVICE BY UNBIND AND THEN STOP THE SERVICE
        abortButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The flag is set before the service is stopped so that finishedConversion, if it
                // still fires, skips the "Conversion Done!" notification.
                abort_flag = true;
                initialViewsState();
                conversionServiceintent = new Intent(getBaseContext(), ConversionWorkService.class);
                // The service is unbound first and then stopped; because it was also started with
                // startService, unbinding alone would not end it.
                unbindService(mConnection);
                mBound = false;
                stopService(conversionServiceintent);
            }
        });

        convertButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                abort_flag = false;
                String format = selectedOptions.get(SELECTED_FORMAT);

                //CHECK the extension and validate it - if it is neither A VIDEO NOR AUDIO FILE IT IS AN INVALID MEDIA FILE
                for (int i = 0; i < filesNames.size(); i++)
                {
                    // The text after the last dot is taken as the extension; a name with no dot
                    // yields the whole name, which then has to pass isVideo or isAudio.
                    String extension = filesNames.get(i).substring(filesNames.get(i).lastIndexOf(".") + 1, filesNames.get(i).length());
                    if (CommandsHandler.isVideo(extension) || CommandsHandler.isAudio(extension))
                    {
                        continue;
                    } else
                    {
                        Toast.makeText(MainActivity.this, "You have selected a file that is not a media file or it is unsupported", Toast.LENGTH_LONG).show();
                        // A single unsupported file blocks the whole batch, and nothing is sent to
                        // the service.
                        return;
                    }
                }

            /*
            IF THE SELECTED FORMAT IS A VIDEO FORMAT, CONVERTING FROM AUDIO TO VIDEO IS NOT ALLOWED
            SO RETURN AND ALERT A MESSAGE IF ANY SELECTED FILE IS AN AUDIO FILE
            */
                if (CommandsHandler.isVideo(format.toLowerCase()))
                {
                    for (int i = 0; i < filesNames.size(); i++)
                    {
                        String extension = filesNames.get(i).substring(filesNames.get(i).lastIndexOf(".") + 1, filesNames.get(i).length());
                        if (CommandsHandler.isAudio(extension))
                        {
                            Toast.makeText(MainActivity.this, "Can not convert from audio to video !! Remove audio files from SELECTED files !", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                //CHECK FIRST IF THE APP CAN ACCESS YOUR STRORAGE
                //IF IT IS A YES THEN CREATE OF YOU THE CONVERSTED FOLDER ON YOUR SD CARD
                state = Environment.getExternalStorageState();

                // The file type checks above pass on an empty list, so this check is the one that
                // stops a conversion with nothing selected.
                if (filesToConvert.isEmpty())
                {
                    Toast.makeText(MainActivity.this, "Please select files to convert !!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (Environment.MEDIA_MOUNTED.equals(state))
                {
                    //CREATE THE CONVERTED FOLDER IF IT DOES NOT EXIST
                    conversionDirectory = new File(Environment.getExternalStoragePublicDirectory("HINZAP_Converted").toString());
                    if (!conversionDirectory.exists())
                    {
                        conversionDirectory.mkdirs();
                    }
                    //SET THE GLOBAL VARIABLE NAME FOR THE OUTPUT DIRECTOTY MATE
                    convertDirectoryLocation = conversionDirectory.getAbsolutePath();

                    //ADDING THE CURRENT DATE AND TIME TO THE FILES NAME BEFOR CONVERTING
                    ArrayList<String> datedFilesNames = new ArrayList<>();
                    for (int i = 0; i < filesNames.size(); i++)
                    {
                        // Each name gets a timestamp before it is handed to the service. The
                        // selected names stay as they are, so converting again adds one timestamp.
                        datedFilesNames.add(addDatetoFileName(filesNames.get(i)));
                    }


                    //INTIALIZE THE CONVERSION SERVICE THAT WILL RUN IN THE BACKGROUD
                    conversionServiceintent = new Intent(getBaseContext(), ConversionWorkService.class);

                    //ADD TO THE SERVICE INTENT THE FILES FULLNAMES, FILES NAMES, OPTIONS AND OUTPUT LOCATION
                    conversionServiceintent.putExtra("filesToConvert", filesToConvert);
                    conversionServiceintent.putExtra("filesNames", datedFilesNames);
                    conversionServiceintent.putExtra("selectedOptions", selectedOptions);
                    conversionServiceintent.putExtra("convertDirectoryLocation", convertDirectoryLocation);
                    conversionServiceintent.putExtra(SELECTED_FORMAT,selectedOptions.get(SELECTED_FORMAT));


                    //START THE SERVICE
                    startService(conversionServiceintent);

                    //BIND TO THE SERVICE AGAIN TO RECEIVE THE PROGRESS AND UPDATE THE PROGRESS BARS ACCORDINGLY
                    bindService(conversionServiceintent, mConnection, BIND_AUTO_CREATE);

                    //SET THE CONVERSION VEIWS STATE FOR DOING THE HEAVY WORK
                    conversionViewState();
                } else
                {
                    Toast.makeText(MainActivity.this, "Can't acces your phone's memory", Toast.LENGTH_LONG).show();
                }

                // The interstitial is shown only if it already loaded, which requires consent
                // handling to have reached adsShowRoutine with options 1 or 2.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            }
        });

        //OPEN PRIVACY POLICY
        helpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(MainActivity.this , PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        //SELECTING FILES USING FILESELECTOR CLASS AND ADDING THE SELECTED FILES PATH'S TO THE CONVERTLIST ARRAYLIST ALONG WITH THE FILES NAMES
        selectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The lists are cleared before the picker opens, so each selection replaces the
                // previous one rather than adding to it.
                filesNames.clear();
                filesToConvert.clear();
                selectedFiles.setText("Select files to convert");
                Intent file_selection_intent = new Intent(getBaseContext(), FileSelectionActivity.class);
                startActivityForResult(file_selection_intent, 0);
            }
        });

        //CONFIGURING THE FORMAT SPINNER
        formatsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                TextView formatName = (TextView) view.findViewById(R.id.format_name);
                // The format is taken from the row's visible text, and convert later tests it with
                // isVideo after lowercasing it.
                selectedOptions.put(SELECTED_FORMAT, formatName.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });


        //CONFIGURING THE AUDIO BITRATE SPINNER
        //SWITCH THROUGHT THE SPINNER ITEMS SELECTED AND PUT THE SELECTED OPTION IN THE SELECTED_OPTIONS HASHMAP
        audioBitRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                TextView bitrateName = (TextView) view.findViewById(R.id.option_name);
                // Each visible label is mapped to a bitrate value for the service. Default and any
                // unknown label both give 128K.
                switch (bitrateName.getText().toString())
                {
                    case "Default":
                        selectedOptions.put(AUDIO_BITRATE, "128K");
                        break;
                    case "64Kb/s":
                        selectedOptions.put(AUDIO_BITRATE, "64K");
                        break;
                    case "128Kb/s":
                        selectedOptions.put(AUDIO_BITRATE, "128K");
                        break;
                    case "192Kb/s":
                        selectedOptions.put(AUDIO_BITRATE, "192K");
                        break;
                    case "320Kb/s":
                        selectedOptions.put(AUDIO_BITRATE, "320K");
                        break;
                    default:
                        selectedOptions.put(AUDIO_BITRATE, "128K");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });


        //CONFIGURE THE VIDEO FRAME RATE SPINNER
        //SWITCH THROUGHT THE SPINNER ITEMS SELECTED AND PUT THE SELECTED OPTION IN THE SELECTED_OPTIONS HASHMAP
        videoFrameRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                TextView videoFramrateText = (TextView) view.findViewById(R.id.option_name);

                // Default and any unknown label both give 24 frames per second.
                switch (videoFramrateText.getText().toString())
                {
                    case "Default":
                        selectedOptions.put(FRAME_RATE, "24");
                        break;
                    case "14F/s":
                        selectedOptions.put(FRAME_RATE, "14");
                        break;
                    case "20F/s":
                        selectedOptions.put(FRAME_RATE, "20");
                        break;
                    case "24F/s":
                        selectedOptions.put(FRAME_RATE, "24");
                        break;
                    case "30F/s":
                        selectedOptions.put(FRAME_RATE, "30");
                        break;
                    case "48F/s":
                        selectedOptions.put(FRAME_RATE, "48");
                        break;
                    default:
                        selectedOptions.put(FRAME_RATE, "24");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        //configuring the video size spinner
        videoSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                TextView videoSizeText = (TextView) view.findViewById(R.id.option_name);
                // Default is passed on as the literal DEFAULT, while an unknown label falls back
                // to 1024x576.
                switch (videoSizeText.getText().toString())
                {
                    case "Default":
                        selectedOptions.put(VIDEO_SIZE, "DEFAULT");
                        break;
                    case "320x240 (Very Small)":
                        selectedOptions.put(VIDEO_SIZE, "320x240");
                        break;
                    case "480x270 (Small)":
                        selectedOptions.put(VIDEO_SIZE, "480x270");
                        break;
                    case "1024x576 (Normal)":
                        selectedOptions.put(VIDEO_SIZE, "1024x576");
                        break;
                    case "1280x720 (Big)":
                        selectedOptions.put(VIDEO_SIZE, "1280x720");
                        break;
                    case "1920x1080 (Huge)":
                        selectedOptions.put(VIDEO_SIZE, "1920x1080");
                        break;
                    default:
                        selectedOptions.put(VIDEO_SIZE, "1024x576");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        //CONFIIGURE THE VIDEO QUAILTY SPINNER
        videoQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                TextView videoQuailtyText = (TextView) view.findViewById(R.id.option_name);
                // Lower numbers go with better labels, from Very Good at 17 to Low at 38. Default
                // gives 24 and an unknown label gives 28.
                switch (videoQuailtyText.getText().toString())
                {
                    case "Default":
                        selectedOptions.put(VIDEO_QUALITY, "24");
                        break;
                    case "Low":
                        selectedOptions.put(VIDEO_QUALITY, "38");
                        break;
                    case "Not Bad":
                        selectedOptions.put(VIDEO_QUALITY, "32");
                        break;
                    case "Normal":
                        selectedOptions.put(VIDEO_QUALITY, "28");
                        break;
                    case "Good":
                        selectedOptions.put(VIDEO_QUALITY, "23");
                        break;
                    case "Very Good":
                        selectedOptions.put(VIDEO_QUALITY, "17");
                        break;
                    default:
                        selectedOptions.put(VIDEO_QUALITY, "28");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        //SHOW THE WELCOME DIALOGUE ON EVERY LAUNCH
        MoreDialog welcomeDialogue = new MoreDialog(this);
        welcomeDialogue.show();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // A batch still running keeps its started service, but not this activity's binding.
        releaseConversionService();
        super.onDestroy();
    }

    //LET GO OF THE SERVICE BINDING IF THIS ACTIVITY STILL HOLDS IT
    private void releaseConversionService()
    {
        if (mBound)
        {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. The GDPR library then calls onConsentNeedsToBeRequested or
        // onConsentInfoUpdate on this activity.
        GDPR.getInstance().checkIfNeedsToBeShown(this, mSetup);
    }

    //SHOW A NOTIFICATION WITH THE MESSAGE, CALLED ON CONVERTING FINISHED, AND PLAY THE NOTIFICATION SOUND
    private void triggerNotification(String message)
    {
        Context context = getBaseContext();

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 and flags 0 are used, so repeated calls reuse the same PendingIntent,
        // which reopens MainActivity.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(pIntent)
                .setSmallIcon(R.drawable.notification).setContentTitle("Hinzap Video Converter").setContentText(message);
        Notification notification = builder.getNotification();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed notification id is used, so each new notification replaces the previous one
        // instead of adding another.
        notificationManager.notify(R.drawable.notification_template_icon_bg, notification);
        // Sound is best effort. Any exception from ringtone lookup or playback is swallowed, so
        // the notification still stands.
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, soundUri);
            r.play();
        } catch (Exception e) {
        }
    }

    //HANDLE THE BACK BUTTON PRESS EVENT
    //IF THE SERVICE IS STILL WORKING MOVE THE APP TO THE BACK, ELSE KILL THE PROCESS
    @Override
    public void onBackPressed()
    {
        // A null conversionService means nothing has bound yet, so the process is killed. A
        // running conversion instead only sends the task to the back so the started service keeps
        // going.
        if (conversionService != null)
        {
            if (conversionService.isWorking())
            {
                moveTaskToBack(true);
            } else
            {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The cast requires the binder to be ConversionWorkService.localBinder, which holds
            // for the service bound in the convert handler.
            ConversionWorkService.localBinder binder = (ConversionWorkService.localBinder) service;
            conversionService = binder.getService();

            //ADD LISTENER TO THE SERVICE TO HANDLE THE PROGRESS NUMBER AND UPDATE THE PRIGRES BAR
            binder.setListener(new ProgressServiceListiner()
            {

                @Override
                public void sendProgress(int totalProgress, int filesConverted, int filesCount)
                {
                    FileConvertProgress.setProgress(totalProgress);
                    pecentageIndicatorText.setText(totalProgress + "%");
                    filesProgressText.setText(filesConverted + "/" + filesCount + " Files Converted");
                }

                @Override
                public void finishedConversion(int filesConverted, int filesCount)
                {
                    filesProgressText.setText(filesConverted + "/" + filesCount + " Files Converted!");
                    initialViewsState();
                    // The batch is over, so the binding is let go; the next convert binds again and
                    // gets onServiceConnected, which starts that batch.
                    releaseConversionService();

                    // The abort button sets abort_flag, so an aborted run restores the views but
                    // raises no notification.
                    if (abort_flag != true)
                    {
                        triggerNotification("Conversion Done!");
                    }
                }

                @Override
                public void serviceStartedagain(boolean started)
                {


                }
            });
            // Conversion starts only after the listener is attached, so the first progress
            // callbacks have somewhere to go.
            conversionService.startConversion();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            mBound = false;
        }
    };

    //CHANGE THE VIEWES STATE AFTER FINISING THE CONVERSION PROCESS , COMPLETE IT OR USER ABORT IT
    //*IT WILL MAKE THE VIEWES BACK TO THEIR ORIGINAL STATE SO THE CONVERT SELECT BUTTONS APPEAR AGAIN ALONG WITH THE OPTION MENUES AND SPINNERS
    void initialViewsState()
    {
        selectButton.setEnabled(true);
        convertButton.setVisibility(View.VISIBLE);
        abortButton.setVisibility(View.GONE);
        convertedFilesProgress.setVisibility(View.GONE);
        progressBarPercentSection.setVisibility(View.GONE);
        bitRateSection.setVisibility(View.VISIBLE);
        frameRateSection.setVisibility(View.VISIBLE);
        videoSizeSection.setVisibility(View.VISIBLE);
        videoQualitySection.setVisibility(View.VISIBLE);
        openConvertedButton.setVisibility(View.VISIBLE);
    }

    //SWITCH THE VIEW STATE TO THAT ONE FOR DOING THE HEAVY WORK
    //it will make the app views back to the convert state and you will see the abort button , the select files button disabled and the spinners disappeared
    void conversionViewState()
    {
        selectButton.setEnabled(false);
        convertButton.setVisibility(View.GONE);
        abortButton.setVisibility(View.VISIBLE);
        convertedFilesProgress.setVisibility(View.VISIBLE);
        progressBarPercentSection.setVisibility(View.VISIBLE);
        bitRateSection.setVisibility(View.GONE);
        frameRateSection.setVisibility(View.GONE);
        videoSizeSection.setVisibility(View.GONE);
        videoQualitySection.setVisibility(View.GONE);
        openConvertedButton.setVisibility(View.GONE);
    }

    //ADD THE DATE TO THE FILE NAME SO IT WILL SHOW THE DATE AND THE TIME WHEN YOU CONVERTED THE FILE ...
    String addDatetoFileName(String filename)
    {
        // Splits at the last dot, so "clip.v2.mp4" keeps ".mp4" and the name "clip.v2". A name
        // with no dot is all name, with no extension.
        int dot = filename.lastIndexOf(".");
        if (dot < 0)
        {
            dot = filename.length();
        }
        String extension = filename.substring(dot, filename.length());
        String name = filename.substring(0, dot);

        Log.d("extension", extension);
        Log.d("name", name);
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date date = new Date();
        String datetoString = dateFormat.format(date);
        // Result shape: name, underscore, timestamp in yyyy_MM_dd_HH_mm_ss, then the original
        // extension, for example "clip" and ".mp4" around the timestamp.
        return name + "_" + datetoString + extension;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 0:
                // A cancelled picker leaves both lists empty, since the select button cleared
                // them.
                if (resultCode == RESULT_OK)
                {
                    // The picker returns File objects under the "upload" key. Names and absolute
                    // paths are appended in the same order, so index i in filesNames matches index
                    // i in filesToConvert.
                    ArrayList<File> files = (ArrayList<File>) data.getSerializableExtra(FILES_TO_UPLOAD);
                    String names = new String();
                    for (File file : files)
                    {
                        filesNames.add(file.getName());
                        // Every name, including the last, is followed by " , ".
                        names += file.getName() + " , ";
                        filesToConvert.add(file.getAbsolutePath());
                    }
                    selectedFiles.setText(names);
                }
                break;
            default:
                break;
        }
    }

    private void onConsentKnown(boolean personalConsent)
    {
        if (personalConsent) {
            // personal data can be used
            adsShowRoutine(2);
        } else {
            // only non personal data can be used
            adsShowRoutine(1);
        }
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data)
    {
        GDPR.getInstance().showDialog(this, mSetup, data.getLocation());
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState state, boolean dialogShown)
    {
        if (dialogShown)
        {
            switch (state.getConsent())
            {
                // Unknown or refused consent after the dialog loads no ads; adsShowRoutine(0) only
                // finishes the activity when ads are disabled.
                case UNKNOWN:
                    adsShowRoutine(0);
                    break;
                case NO_CONSENT:
                    adsShowRoutine(0);
                    break;
                case NON_PERSONAL_CONSENT_ONLY:
                    // In this branch the consent is NON_PERSONAL_CONSENT_ONLY, so the comparison
                    // is always false and non-personalised ads are requested.
                    onConsentKnown(state.getConsent() == GDPRConsent.PERSONAL_CONSENT);
                    break;
                case PERSONAL_CONSENT:
                case AUTOMATIC_PERSONAL_CONSENT:
                    // User gave some consent, everything known -> load the desired consents!
                    onConsentKnown(state.getConsent().isPersonalConsent());
                    break;
            }
        } else {
            // Without a dialog, only a consent already known leads to ads. UNKNOWN and NO_CONSENT
            // do nothing here.
            switch (state.getConsent()) {
                case NON_PERSONAL_CONSENT_ONLY:
                case PERSONAL_CONSENT:
                case AUTOMATIC_PERSONAL_CONSENT:
                    onConsentKnown(state.getConsent().isPersonalConsent());
                    break;
            }
        }
    }

    //0: NO CONSENT, 1: NON PERSONALIZED ADS, 2: PERSONALIZED ADS
    private void adsShowRoutine(int option) {
        // Option 0 leaves both ad requests unset and returns early, so neither loadAd call below
        // runs.
        if(option == 0) {
            if(!enableAdsLoading) {
                finish();
            }
            return;
        }
        if(option == 1) {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalised ads, and both the banner
            // and the interstitial requests carry it.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            interstitialAdRequest  = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

        }
        if(option == 2) {
            adRequest = new AdRequest.Builder().build();
            interstitialAdRequest  = new AdRequest.Builder().build();

        }
        // With ads disabled, options 1 and 2 finish the activity instead of loading.
        if(enableAdsLoading) {
            mAdView.loadAd(adRequest);
        } else {
            finish();
        }


        if(enableAdsLoading) {
            mInterstitialAd.loadAd(interstitialAdRequest);
        } else {
            finish();
        }
    }
}
