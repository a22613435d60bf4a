/* jquery.jlayout: the page's script lives in load.js; nothing more is needed here */
