/* Run by the FSE purchase screen in the site's pages (sent in a javascript: address, where line breaks do not count: each statement ends with a semicolon, comments are in slash-star). */
function addStyle(css) {
    var style = document.getElementById("orariotreni_style");
    if (!style) {
        style = document.createElement("style");
        style.id = "orariotreni_style";
        document.getElementsByTagName("head")[0].appendChild(style);
    }
    style.textContent = css;
}
function setField(name, value) {
    var field = document.querySelector("[name=\"" + name + "\"]");
    if (field) {
        field.value = value;
    }
    return field;
}
function twoDigits(n) {
    return (n < 10 ? "0" : "") + n;
}
function readMessage() {
    var error = document.querySelector(".errore");
    if (error && error.textContent.trim()) {
        orariotreni.showMessage(error.textContent.trim());
    }
}
function setCreditCard(number, month, year, first, last) {
    setField("cardnumber", number);
    setField("expmonth", twoDigits(month));
    setField("expyear", year);
    setField("bname", first + " " + last);
}
